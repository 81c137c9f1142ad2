/*
 * Verifies a phone number by SMS code. On open it shows the masked number and starts a 60-second
 * countdown; the user can request a new code and then submit the typed code to the validation
 * endpoint. A shared Handler drives the countdown runnable, which is paused while a code is
 * checked and resumed if the check fails. After a valid code, the intent extras data and UITYPE
 * choose the next step: open a reset or registration screen, or call the change-mobile endpoint,
 * which caches the new number and returns to the main screen. Every response path dismisses the
 * one shared progress dialog and nulls it, so later clicks create it again.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 * 手机验证
 */
public class PhoneNumberVerification extends Activity {
	private TextView register_confirmation_phonenumberdata, register_confirmation_time, setting_back;
	private Button register_confirmation_time_button, register_confirmation_finish;
	private LinearLayout phonenumberverification_back, register_confirmation_layout;
	private EditText register_confirmation_code;
	private View.OnClickListener clickListener;
	/**
	 * Seconds left in the countdown. The runnable displays this value, then lowers it by one each
	 * second until it reads 0.
	 */
	private int count = 60;
	/**
	 * Lets the runnable reschedule itself. While it is false, a tick only updates the label.
	 */
	private boolean run = false;
	private boolean HttpData, HttpStatus, data, RepeatHttpStatus;
	private String CodeData, RepeatHttpData, mobile;
	/**
	 * When data is true, this picks the step after a valid code: 1 opens the registration settings
	 * screen for a result, 2 changes the account's number, and 3 opens the reset screen. It is 0
	 * when the extra is absent, which starts nothing.
	 */
	private int UITYPE;
	private static final int SETTING = 100;
	private String changeMobileUrl = "http://203.0.113.1:8080/photoset/Personal/changeMobile",
			validateCodeUrl = "http://203.0.113.1:8080/photoset/Register/validateCode",
			getSMSCodeUrl = "http://203.0.113.1:8080/photoset/Register/getSMSCode";
	/**
	 * Shared busy dialog. It is null after any dismissal, so each click path recreates it before
	 * showing it.
	 */
	public CustomProgress progress;
	private Intent intent;

	private final Handler handler = new Handler();

	/**
	 * One countdown tick. Starting from 60, the label reads 60, 59, … 0 over about a minute. At 0
	 * the label is hidden, the resend button is shown and no further tick is posted.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			register_confirmation_time.setText("重新发送验证码(" + count + ")");
			if (count == 0) {
				register_confirmation_time.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(runnable);
				register_confirmation_time_button.setVisibility(View.VISIBLE);
			} else if (run) {
				// Rescheduling before decrementing means the label shows the current value and the
				// next tick shows one less.
				handler.postDelayed(this, 1000);
				count--;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonenumberverification_layout);
		progress = CustomProgress.show(PhoneNumberVerification.this, "请稍等...", false, null);
		// data defaults to true. When it is false, every verified code leads to the reset screen
		// whatever UITYPE is.
		data = getIntent().getBooleanExtra("data", true);
		mobile = getIntent().getStringExtra("mobile");
		UITYPE = getIntent().getIntExtra("UITYPE", 0);
		// 初始化变量
		viewfind();
		ViewClick();
		viewset();
		run = true;
		// Posts the first tick now; the later ticks follow once a second.
		handler.post(runnable);
	}

	public void viewfind() {

		register_confirmation_phonenumberdata = (TextView) findViewById(R.id.register_confirmation_phonenumberdata);
		register_confirmation_time = (TextView) findViewById(R.id.register_confirmation_time);
		register_confirmation_time_button = (Button) findViewById(R.id.register_confirmation_time_button);
		register_confirmation_finish = (Button) findViewById(R.id.register_confirmation_finish);
		phonenumberverification_back = (LinearLayout) findViewById(R.id.phonenumberverification_back);
		register_confirmation_layout = (LinearLayout) findViewById(R.id.register_confirmation_layout);

		register_confirmation_code = (EditText) findViewById(R.id.register_confirmation_code);

		setting_back = (TextView) findViewById(R.id.setting_back);

	}

	public void viewset() {
		// mobile must hold at least 11 characters, or StringDispose throws.
		String disposenumber = StringDispose(mobile);
		register_confirmation_phonenumberdata.setText("已发送验证码短信到手机:" + disposenumber);
		register_confirmation_time_button.setOnClickListener(clickListener);
		register_confirmation_finish.setOnClickListener(clickListener);
		phonenumberverification_back.setOnClickListener(clickListener);

	}

	/*
	 * 
	 * View的事件监听
	 */
	public void ViewClick() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.register_confirmation_time_button:
					register_confirmation_time_button.setVisibility(View.INVISIBLE);
					run = true;
					// Resetting count restarts the countdown from the top. The tick posted just
					// below displays this value first.
					count = 61;
					register_confirmation_time.setVisibility(View.VISIBLE);
					handler.post(runnable);

					// 发送消息到服务端索要验证码
					if (progress == null) {
						progress = CustomProgress.show(PhoneNumberVerification.this, "请稍等...", false, null);
					}
					progress.show();
					getSMSCode(mobile);
					break;
				case R.id.register_confirmation_finish:
					if (progress == null) {
						progress = CustomProgress.show(PhoneNumberVerification.this, "请稍等...", false, null);
					}
					progress.show();
					CodeData = register_confirmation_code.getText().toString().trim();
					// 验证是否是空字符串
					if (CodeData.length() != 0) {
						// Pauses the countdown while the code is checked. count keeps its value,
						// and the failure paths post the runnable again to resume from it.
						handler.removeCallbacks(runnable);
						validateCode(CodeData);
					} else {
						// Empty input never reaches the server, and the dialog shown above is
						// closed again.
						Toast.makeText(getApplicationContext(), "验证码不能为空，请重新输入", 2000).show();

						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					}

					break;
				case R.id.phonenumberverification_back:
					finish();
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	// ****************get SMS Code
	private void getSMSCode(String mobile) {
		RequestParams params = new RequestParams();
		// randomStr and userId are read from ACache under MD5-hashed keys. Here userId is sent as
		// a string, while changeMobile parses it to a long.
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		// Every code request from this screen sends registered as false.
		params.put("registered", false);
		params.put("mobile", mobile);
		HttpUtil.post(getSMSCodeUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PhoneNumberVerification.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(PhoneNumberVerification.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optBoolean gives false when status is missing, so a response without it counts
				// as a refusal and its message is shown.
				boolean responseStatus = response.optBoolean("status");
				if (responseStatus) {
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(PhoneNumberVerification.this, response.optString("message"), 2000).show();

					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}

		});
	}

	/*
	 * 
	 * 手机号脱敏处理
	 */
	public String StringDispose(String data) {
		String str1, str2;
		// Keeps the first three characters and those at indices 7 to 10, so 12345678901 becomes
		// 123****8901. Anything past index 10 is dropped, and input shorter than 11 characters
		// throws StringIndexOutOfBoundsException.
		str1 = data.substring(0, 3);
		str2 = data.substring(7, 11);
		data = str1 + "****" + str2;
		return data;

	}

	// ******************** validate Code********///
	private void validateCode(String CODE) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// The code was trimmed and checked as non-empty by the click handler before it gets here.
		params.put("code", CODE);

		HttpUtil.post(validateCodeUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				// Resumes the countdown that was paused when the code was submitted.
				handler.post(runnable);
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				handler.post(runnable);
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean responseStatus = response.optBoolean("status");
				if (responseStatus) {
					// This branch overrides UITYPE entirely: the reset screen opens and this
					// screen stays on the back stack.
					if (data == false) {
						intent = new Intent(PhoneNumberVerification.this, RetrieveResettingActivity.class);
						intent.putExtra("mobile", mobile);
						startActivity(intent);
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					} else {
						if (UITYPE == 1) {
							intent = new Intent(PhoneNumberVerification.this, RegisteredSettingActivity.class);
							intent.putExtra("mobile", mobile);
							// The result comes back to onActivityResult under the SETTING request
							// code.
							startActivityForResult(intent, SETTING);
						} else if (UITYPE == 3) {
							intent = new Intent(PhoneNumberVerification.this, RetrieveResettingActivity.class);
							intent.putExtra("mobile", mobile);
							startActivity(intent);
						} else if (UITYPE == 2) {
							// The dialog stays open here, because changeMobile's handlers dismiss
							// it when that second request finishes.
							changeMobile(mobile, CODE);
						}
						// For any other UITYPE, including unknown values that start nothing, the
						// dialog closes now.
						if (UITYPE != 2) {
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
								progress = null;
							}
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), response.optString("message"), 2000).show();
					// A rejected code resumes the paused countdown, so the user can retry or wait
					// for the resend button.
					handler.post(runnable);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the settings screen reaches here. It removes any pending
		// tick and shows the resend button; other results leave the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SETTING:
				register_confirmation_time.setVisibility(View.INVISIBLE);
				handler.removeCallbacks(runnable);
				register_confirmation_time_button.setVisibility(View.VISIBLE);
				break;

			}
		}

	}

	// **************change Mobile**
	private void changeMobile(String mobile, String smsCode) {

		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		// userId must be cached as a decimal number. parseLong throws NumberFormatException on a
		// missing or non-numeric value, which happens before any request is sent.
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("smsCode", smsCode);
		params.put("mobile", mobile);

		HttpUtil.post(changeMobileUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(getApplicationContext(), "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean responseStatus = response.optBoolean("status");
				if (responseStatus) {

					// Stores the new number in ACache under the MD5 of "mobile", the same key
					// scheme used for randomStr and userId, then replaces this screen with the
					// main one.
					ACache.get(PhoneNumberVerification.this).put(MD5.md5("mobile"), mobile);
					intent = new Intent(PhoneNumberVerification.this, MainActivity.class);
					startActivity(intent);
					finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					// A refusal leaves this screen open, but the countdown was already paused at
					// submission and nothing on this path resumes it.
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
