/*
 * Entry screen for users who are not signed in. One button opens LoginActivity and the other opens
 * RegisteredActivity, the phone-number step of sign-up. Nothing here calls finish, so backing out
 * of either flow lands on this screen again.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telnemex.chuantu.R;

/**
 * 未登录时的入口：登录 / 注册
 */
public class RegisteredAndLoginActivity extends Activity implements View.OnClickListener {

	private Button login_button, registered_button;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeredandlogin_layout);
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		login_button.setOnClickListener(this);
		registered_button.setOnClickListener(this);
	}

	private void FindView() {
		login_button = (Button) findViewById(R.id.login_button);
		registered_button = (Button) findViewById(R.id.registered_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.registered_button:
			intent = new Intent(this, RegisteredActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
