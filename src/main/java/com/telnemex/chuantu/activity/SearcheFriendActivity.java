/*
 * Friend-search screen whose onCreate only calls the superclass; it sets no layout and handles no
 * input.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 搜索好友的Activity
 */
public class SearcheFriendActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
