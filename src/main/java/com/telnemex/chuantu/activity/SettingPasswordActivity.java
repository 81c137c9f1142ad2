/*
 * Changes the user's password after two local checks. The MD5 of the typed current password must
 * equal the hash cached under the MD5 of "password", and the trimmed new and repeated entries must
 * match. Only then is the MD5 of the new password posted along with the session string and userId.
 * On success the new hash replaces the cached one, so the next change is checked against it, and
 * the activity finishes; every failure path shows a toast and dismisses the wait dialog.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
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

public class SettingPasswordActivity extends Activity implements View.OnClickListener {

	// 请求路径
	private String changePasswordUrl = "http://203.0.113.10:8080/photoset/Personal/changePassword";

	// 控件
	private Button setting_password_finish;
	private LinearLayout settingpassword_back;

	private EditText cachepassword;
	private EditText newpassword;
	private EditText repeatnewpassword;

	/**
	 * MD5 hash of the current password, read once in onCreate. If none is cached it is null, and
	 * String.equals then returns false for every entry.
	 */
	private String cachePassword;
	
	private CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cachePassword = ACache.get(this).getAsString(MD5.md5("password"));
		// The dialog is created even before the layout is set; only the request callbacks and
		// onDestroy dismiss it.
		progress =CustomProgress.show(this, "请稍等...", false, null);
		setContentView(R.layout.setting_password_layout);
		FindView();
		ViewSet();
	}

	// 更新界面
	private void ViewSet() {
		settingpassword_back.setOnClickListener(this);
		setting_password_finish.setOnClickListener(this);
	}

	private void FindView() {
		settingpassword_back = (LinearLayout) findViewById(R.id.settingpassword_back);
		setting_password_finish = (Button) findViewById(R.id.setting_password_finish);
		cachepassword = (EditText) findViewById(R.id.cachepassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		repeatnewpassword = (EditText) findViewById(R.id.repeatnewpassword);
	}

	@Override
	protected void onDestroy() {
		// This also dismisses the dialog left showing by the success path, which finishes without
		// dismissing it.
		super.onDestroy();
		if(progress != null && progress.isShowing()){
			progress.dismiss();
			progress = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settingpassword_back:
			finish();
			break;
		case R.id.setting_password_finish:
			// The current password is hashed exactly as typed, without trimming, so any leading or
			// trailing spaces count toward the match.
			boolean flag1 = MD5.md5(cachepassword.getText().toString())
					.equals(cachePassword);
			if (flag1) {
				// Both entries are trimmed before comparing, and the same trimmed text is sent, so
				// "pass " and "pass" count as equal; two empty fields also pass this check.
				boolean flag2 = newpassword.getText().toString().trim()
						.equals(repeatnewpassword.getText().toString().trim());
				if (flag2) {
					if (progress == null) {
						progress =CustomProgress.show(this, "请稍等...", false, null);
					}
					progress.show();
					changePassword(newpassword.getText().toString().trim());
				} else {
					Toast.makeText(SettingPasswordActivity.this, "两次密码不一致，请重新输入",
							2000).show();
				}
			} else {
				Toast.makeText(SettingPasswordActivity.this, "当前密码错误", 2000)
						.show();
			}
			break;
		default:
			break;
		}
	}

	// 更改密码
	private void changePassword(final String password) {
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		// parseLong needs a cached numeric userId; if it is missing, NumberFormatException is
		// thrown before any request is sent.
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(
				MD5.md5("userId"))));
		// Only the hash is sent, in the same form that is cached on success.
		params.put("password", MD5.md5(password));
		HttpUtil.post(changePasswordUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SettingPasswordActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if(progress != null && progress.isShowing()){
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SettingPasswordActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if(progress != null && progress.isShowing()){
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// The new hash replaces the cached one, so the next visit checks against it.
					// The dialog is left for onDestroy, which runs after finish.
					ACache.get(SettingPasswordActivity.this).put(MD5.md5("password"), MD5.md5(password));
					SettingPasswordActivity.this.finish();
				} else {
					Toast.makeText(SettingPasswordActivity.this,
							response.optString("message"), 2000).show();
					if(progress != null && progress.isShowing()){
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
}
