/*
 * Last step of password recovery. The user types a new password for the phone number passed in the
 * mobile extra, and the code posts its MD5 to the reset endpoint. On a true status, the cached
 * password hash is updated if the cached phone number is the same one, and the user goes back to
 * LoginActivity. As in the sign-up screens, the progress dialog is dismissed and set to null after
 * each reply and is rebuilt on the next click.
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
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码：设置新密码
 */
public class RetrieveResettingActivity extends Activity implements View.OnClickListener {

	private LinearLayout retrieveresetting_back;
	/**
	 * Input whose text is sent as the new password.
	 */
	private EditText retrieveresetting_code;
	private Button retrieveresetting_finish;
	private Intent intent;
	private String mobile;

	//重置密码Url
	private String resetPasswordUrl = "http://203.0.113.10:8080/photoset/Register/resetPassword";

	private CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieveresetting_layout);
		progress = CustomProgress.show(this, "请稍等...", false, null);
		// Phone number whose password is reset; it is used both in the request and when comparing
		// with the cached number.
		mobile = getIntent().getStringExtra("mobile");
		FindView();
		ViewSet();
	}

	private void FindView() {
		retrieveresetting_back = (LinearLayout) findViewById(R.id.retrieveresetting_back);
		retrieveresetting_code = (EditText) findViewById(R.id.retrieveresetting_code);
		retrieveresetting_finish = (Button) findViewById(R.id.retrieveresetting_finish);
	}

	private void ViewSet() {
		retrieveresetting_back.setOnClickListener(this);
		retrieveresetting_finish.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retrieveresetting_back:
			finish();
			break;
		case R.id.retrieveresetting_finish:
			// The length check runs on the trimmed text and needs at least six characters, but the
			// untrimmed text is what gets hashed and sent.
			if (retrieveresetting_code.getText().toString().trim().length() < 6) {
				Toast.makeText(getApplicationContext(), "请正确输入密码", 2000).show();
			} else {
				if (progress == null)
					progress = CustomProgress.show(this, "请稍等...", false, null);
				progress.show();
				resetPassword(retrieveresetting_code.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void resetPassword(final String password) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// Single MD5, the same form RegisteredSettingActivity caches under the password key.
		params.put("password", MD5.md5(password));
		HttpUtil.post(resetPasswordUrl, params, new JsonHttpResponseHandler() {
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
				if (response.optBoolean("status")) {
					// 缓存的是该号码时更新缓存的密码
					if (mobile.equals(ACache.get(RetrieveResettingActivity.this).getAsString(MD5.md5("mobile")))) {
						ACache.get(RetrieveResettingActivity.this).put(MD5.md5("password"), MD5.md5(password));
					}
					Toast.makeText(getApplicationContext(), "密码重置成功，请登录", 2000).show();
					intent = new Intent(RetrieveResettingActivity.this, LoginActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the task and
					// closes the activities above it; finish then removes this screen as well.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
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
