/*
 * Shows the cached mobile number and opens ChangePhoneNumberActivity to replace it, passing the
 * current number as the "mobile" extra. The number is read from ACache under the MD5 of "mobile",
 * once in ViewSet for display and again on each tap.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

/**
 * 设置手机号码界面
 */
public class SetTingPhoneNumberActivity extends Activity implements View.OnClickListener{
	private LinearLayout settingphonenumber_back;
	private Button setting_phonenumber_exchange;
	private TextView setting_phonenumber_text;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_phonenumber_layout);
		FindView();
		ViewSet();
	}
	//更新界面
	private void ViewSet(){
		settingphonenumber_back.setOnClickListener(this);
		setting_phonenumber_exchange.setOnClickListener(this);
		setting_phonenumber_text.setText(ACache.get(this).getAsString(MD5.md5("mobile")));
	}
	private void FindView(){
		settingphonenumber_back = (LinearLayout) findViewById(R.id.settingphonenumber_back);
		setting_phonenumber_exchange = (Button) findViewById(R.id.setting_phonenumber_exchange);
		setting_phonenumber_text = (TextView) findViewById(R.id.setting_phonenumber_text);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingphonenumber_back:
			finish();
			break;
		case R.id.setting_phonenumber_exchange:
			intent = new Intent(SetTingPhoneNumberActivity.this,ChangePhoneNumberActivity.class);
			// Reading the cache again at click time means the extra carries the number stored now,
			// not the TextView's text, even if the number changed since onCreate.
			intent.putExtra("mobile", ACache.get(this).getAsString(MD5.md5("mobile")));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
