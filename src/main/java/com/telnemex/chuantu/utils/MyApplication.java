/*
 * When the app is created, runs TuSdkApplication's setup, then starts the TuSdk preloader with an
 * app key.
 */
package com.telnemex.chuantu.utils;

import org.lasque.tusdk.core.TuSdkApplication;

public class MyApplication extends TuSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initPreLoader(getApplicationContext(), "YOUR_TUSDK_APP_KEY"); // SDK
																// Key

	}

}
