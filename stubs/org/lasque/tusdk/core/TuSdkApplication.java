// Stand-in for TuSDK's TuSdkApplication: the Application base; initPreLoader keeps the key and checks nothing.
package org.lasque.tusdk.core;

import android.app.Application;
import android.content.Context;

public class TuSdkApplication extends Application {
	private String mAppKey;

	protected void initPreLoader(Context context, String appKey) {
		// Stores the key only and initializes no SDK.
		mAppKey = appKey;
	}
}
