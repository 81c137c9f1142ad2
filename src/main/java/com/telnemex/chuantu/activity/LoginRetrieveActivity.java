/*
 * First step of password recovery. The user enters a phone number, which is checked with
 * ContactListData.isMobileNO and posted to the SMS code endpoint with registered set to true. When
 * the response status is true, PhoneNumberVerification is started with the trimmed number and
 * UITYPE 3, and this activity stays open beneath it. Failures and false statuses show a Toast.
 * Every finished request dismisses and nulls the shared progress dialog.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.utils.ContactListData;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码弹出界面
 */
public class LoginRetrieveActivity extends Activity implements View.OnClickListener {

	private EditText login_phonenumber_data;
	private Button login_next_buttons;
	private Intent intent;
	private LinearLayout login_retrieve_back;
	
	//获取验证码Url
	private String getSMSCodeUrl = "http://203.0.113.10:8080/photoset/Register/getSMSCode";
	
	public CustomProgress progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginretrieve_layout);
		progress = CustomProgress.show(LoginRetrieveActivity.this, "请稍等...", false, null);
		Viewfind();
		Viewset();
	}
	private void Viewset() {
		login_next_buttons.setOnClickListener(this);
		login_retrieve_back.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
	private void Viewfind() {
		login_phonenumber_data = (EditText) findViewById(R.id.login_phonenumber_data);
		login_next_buttons = (Button) findViewById(R.id.login_next_buttons);
		login_retrieve_back = (LinearLayout) findViewById(R.id.login_retrieve_back);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_retrieve_back:
			finish();
			break;
		case R.id.login_next_buttons:
			if (ContactListData.isMobileNO(login_phonenumber_data.getText().toString())) {
				// 上次请求结束后progress被置空，需重新创建
				if (progress == null)
					progress = CustomProgress.show(LoginRetrieveActivity.this, "请稍等...", false, null);
				progress.show();
				// Parsed from the trimmed text into a long, which getSMSCode sends as the mobile
				// parameter.
				getSMSCode(Long.parseLong(login_phonenumber_data.getText().toString().trim()));
				
			}else {
			Toast.makeText(LoginRetrieveActivity.this, "请正确填写手机号码", 2000).show();
			}
			
			
			break;

		default:
			break;
		}
		
	}
	
	private void getSMSCode(long phoneNumber) {
		RequestParams param = new RequestParams();
		param.put("mobile", phoneNumber);
		// This path always sends registered as true alongside the number.
		param.put("registered", true);
		HttpUtil.post(getSMSCodeUrl, param, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					//状态为真
					intent = new Intent(LoginRetrieveActivity.this, PhoneNumberVerification.class);
					// The number is read again from the field and trimmed, rather than taken from
					// the parsed long.
					intent.putExtra("mobile",login_phonenumber_data.getText().toString().trim());
					intent.putExtra("UITYPE", 3);
					startActivity(intent);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}else {
					// A false status shows the server's message and leaves the user on this screen
					// to retry.
					Toast.makeText(getApplicationContext(), response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
			
		});
	}
	
	
	
}
