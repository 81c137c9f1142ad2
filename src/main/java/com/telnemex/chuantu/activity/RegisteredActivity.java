/*
 * First step of sign-up. The user types a phone number, and the code checks it with
 * ContactListData.isMobileNO before asking the server to send an SMS code for a new account.
 * onClick validates the number and shows the progress dialog, then getSMSCode posts the number.
 * When the reply has a true status, the flow moves on to PhoneNumberVerification with the typed
 * number. After every reply, and in onDestroy, the dialog is dismissed and its field set to null,
 * so the next click builds a new one before showing it.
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
 * 注册：输入手机号码
 */
public class RegisteredActivity extends Activity implements View.OnClickListener {

	private LinearLayout registered_back;
	private EditText registered_edittext;
	private Button registered_button;
	private Intent intent;

	//获取验证码Url
	private String getSMSCodeUrl = "http://203.0.113.10:8080/photoset/Register/getSMSCode";

	/**
	 * Shared by the click handler and the reply callbacks; null means a reply has already
	 * dismissed it, so it must be recreated before the next request.
	 */
	public CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_layout);
		// Created when the screen opens so the first click has a dialog ready; later clicks
		// rebuild it only after a reply has set the field to null.
		progress = CustomProgress.show(RegisteredActivity.this, "请稍等...", false, null);
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		registered_back.setOnClickListener(this);
		registered_button.setOnClickListener(this);
	}

	private void FindView() {
		registered_back = (LinearLayout) findViewById(R.id.registered_back);
		registered_edittext = (EditText) findViewById(R.id.registered_edittext);
		registered_button = (Button) findViewById(R.id.registered_button);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window if the screen
		// closes while a request is still running.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registered_back:
			finish();
			break;
		case R.id.registered_button:
			// Validation and the later parse both use the trimmed text, so spaces typed around the
			// number are ignored.
			if (ContactListData.isMobileNO(registered_edittext.getText().toString().trim())) {
				if (progress == null)
					progress = CustomProgress.show(RegisteredActivity.this, "请稍等...", false, null);
				progress.show();
				// The number is sent as a long parsed from the same trimmed text that passed
				// validation.
				getSMSCode(Long.parseLong(registered_edittext.getText().toString().trim()));
			} else {
				Toast.makeText(RegisteredActivity.this, "请正确填写手机号码", 2000).show();
			}
			break;
		default:
			break;
		}
	}

	private void getSMSCode(long phoneNumber) {
		RequestParams param = new RequestParams();
		param.put("mobile", phoneNumber);
		param.put("registered", false);
		HttpUtil.post(getSMSCodeUrl, param, new JsonHttpResponseHandler() {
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Success means the reply JSON has a true status field; optBoolean gives false
				// when the field is missing, and that case falls to the toast with the server's
				// message.
				if (response.optBoolean("status")) {
					intent = new Intent(RegisteredActivity.this, PhoneNumberVerification.class);
					// The verification screen gets the number as text rather than the long that
					// was sent, plus UITYPE 1; this activity is not finished, so going back
					// returns here.
					intent.putExtra("mobile", registered_edittext.getText().toString().trim());
					intent.putExtra("UITYPE", 1);
					startActivity(intent);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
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
