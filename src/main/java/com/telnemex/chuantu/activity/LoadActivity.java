/*
 * Splash screen: shows load_layout, then after 2000 ms the posted Splashhandler starts
 * MainActivity and finishes this activity so back does not return here.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telnemex.chuantu.R;

/**
 * 启动界面
 */
public class LoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_layout);
		Handler handler = new Handler();
		handler.postDelayed(new Splashhandler(), 2000);
	}

	class Splashhandler implements Runnable{

		@Override
		public void run() {
			startActivity(new Intent(getApplication(), MainActivity.class));
			LoadActivity.this.finish();
		}

	}

}
