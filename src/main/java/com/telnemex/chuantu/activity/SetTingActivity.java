/*
 * Shows and edits the signed-in user's settings: three switches (notices, auto-follow, location),
 * rows that open the phone, password and about screens, and a logout action. onCreate loads the
 * settings bean from ACache under the MD5 of "ExtInfo" and calls getUserExtendInfo to fetch it
 * from the server only when nothing is cached. Either way, ViewSet then binds the listeners and
 * sets the switch states. Each switch change posts one key and a 0/1 value through
 * updateUserExtendInfo; when the server accepts it, the bean is updated and written back to the
 * same cache key, so the cache follows the server after every accepted change. Logout posts the
 * userId, broadcasts MainActivity.ACTION_INTENT_LOGOUT and clears the caches before finishing.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetTingActivity extends Activity implements View.OnClickListener {

	// 请求路径
	private String getUserExtendInfoUrl = "http://203.0.113.10:8080/photoset/Personal/getUserExtendInfo";
	private String updateUserExtendInfoUrl = "http://203.0.113.10:8080/photoset/Personal/updateUserExtendInfo";
	private String logoutUrl = "http://203.0.113.10:8080/photoset/Login/logout";

	/**
	 * Cached copy of the user's extended settings; null until loaded from ACache or the server.
	 * ViewSet and the update callback dereference it, so ViewSet must only run after it is set.
	 */
	private LoginBean.ExtInfoBean settingBean;

	// 控件
	private LinearLayout setting_back;
	private LinearLayout setting_phonenumber;
	private LinearLayout setting_password;
	private Switch setting_receiveNotice;
	private Switch setting_autoFollow;
	private Switch setting_locationService;
	private LinearLayout setting_logout;
	private LinearLayout about;

	private Intent intent;

	/**
	 * Wait dialog shared by onCreate and the logout flow; it is set to null after each dismissal
	 * so onClick knows to build a new one.
	 */
	private CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// The dialog is shown before any data loads; in this class only the logout callbacks and
		// onDestroy dismiss it.
		progress =CustomProgress.show(this, "请稍等...", false, null);
		FindView();
		// The key is the MD5 of a fixed name, the same key that getUserExtendInfo and
		// updateUserExtendInfo write, so settings saved on an earlier visit let this screen skip
		// the network request.
		settingBean = (LoginBean.ExtInfoBean) ACache.get(this).getAsObject(
				MD5.md5("ExtInfo"));
		// Click listeners are attached only in ViewSet, which runs either right now from the cache
		// or later from the successful fetch callback.
		if (settingBean == null) {
			getUserExtendInfo();
		} else {
			ViewSet();
		}

	}

	// 更新界面
	private void ViewSet() {
		setting_back.setOnClickListener(this);
		about.setOnClickListener(this);
		setting_phonenumber.setOnClickListener(this);
		setting_password.setOnClickListener(this);
		setting_logout.setOnClickListener(this);
		// The states are set before any change listener is attached, so loading the saved values
		// does not post an update back to the server.
		setting_receiveNotice.setChecked(settingBean.getReceiveNotice());
		setting_autoFollow.setChecked(settingBean.getAutoFollow());
		setting_locationService.setChecked(settingBean.getLocationService());
		setting_receiveNotice
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The boolean is turned into 1 or 0 because updateUserExtendInfo takes an
						// int; for example, switching notices off posts key receiveNotice with
						// value 0.
						updateUserExtendInfo("receiveNotice",
								isChecked ? 1 : 0);
					}
				});
		setting_autoFollow
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateUserExtendInfo("autoFollow",
								isChecked ? 1 : 0);
					}
				});
		setting_locationService
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						updateUserExtendInfo("locationService",
								isChecked ? 1 : 0);
					}
				});
	}

	private void FindView() {
		setting_back = (LinearLayout) findViewById(R.id.setting_back);
		setting_phonenumber = (LinearLayout) findViewById(R.id.setting_phonenumber);
		setting_password = (LinearLayout) findViewById(R.id.setting_password);
		setting_receiveNotice = (Switch) findViewById(R.id.setting_receiveNotice);
		setting_autoFollow = (Switch) findViewById(R.id.setting_autoFollow);
		setting_locationService = (Switch) findViewById(R.id.setting_locationService);
		setting_logout = (LinearLayout) findViewById(R.id.setting_logout);
		about = (LinearLayout) findViewById(R.id.about);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.setting_phonenumber:
			intent = new Intent(SetTingActivity.this,
					SetTingPhoneNumberActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_password:
			intent = new Intent(SetTingActivity.this,
					SettingPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.about:
			intent = new Intent(SetTingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_logout:
			// progress is null here if an earlier logout attempt already dismissed it, so a fresh
			// dialog is built; otherwise the one created in onCreate is shown again.
			if (progress == null) {
				progress =CustomProgress.show(this, "请稍等...", false, null);
			}
			progress.show();
			logout();
			break;
		default:
			break;
		}
	}

	// 获取用户配置参数
	private void getUserExtendInfo() {
		RequestParams params = new RequestParams();
		// Both the session string and the userId come from ACache under MD5-hashed keys. parseLong
		// needs a cached numeric userId and throws NumberFormatException when it is missing or not
		// a number.
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(
				MD5.md5("userId"))));
		HttpUtil.get(getUserExtendInfoUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(SetTingActivity.this, "请求失败，请查看网络",
								2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// optBoolean returns false when status is absent, so a reply without it
						// falls through to the message toast.
						if (response.optBoolean("status")) {
							settingBean = JSON.parseObject(
									response.optString("data"),
									LoginBean.ExtInfoBean.class);
							// Caching the parsed bean lets the next onCreate skip this request.
							ACache.get(SetTingActivity.this).put(
									MD5.md5("ExtInfo"), settingBean);
							ViewSet();
						} else {
							Toast.makeText(getApplicationContext(),
									response.optString("message"), 2000).show();
						}
					}
				});
	}

	// 更新用户配置参数
	private void updateUserExtendInfo(final String key, final int value) {
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		// Unlike getUserExtendInfo, this sends the userId as the cached string without parsing it.
		params.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("key", key);
		params.put("value", value);
		HttpUtil.post(updateUserExtendInfoUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(SetTingActivity.this, "请求失败，请查看网络",
								2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("status", response.optBoolean("status") + "");
						// The switch already shows the new state, and setChecked with an unchanged
						// value fires no listener, so this does not loop back into another update.
						// The bean changes only after the server accepts, which keeps the cache in
						// step with the server.
						if (response.optBoolean("status")) {
							if (key.equals("receiveNotice")) {
								setting_receiveNotice.setChecked(value == 1);
								settingBean.setReceiveNotice(value == 1);
							} else if (key.equals("autoFollow")) {
								setting_autoFollow.setChecked(value == 1);
								settingBean.setAutoFollow(value == 1);
							} else if (key.equals("locationService")) {
								setting_locationService.setChecked(value == 1);
								settingBean.setLocationService(value == 1);
							}
							// The whole bean is rewritten under the ExtInfo key, replacing what
							// onCreate will read next time.
							ACache.get(SetTingActivity.this).put(
									MD5.md5("ExtInfo"), settingBean);
						} else {
							Toast.makeText(SetTingActivity.this,
									response.optString("message"), 2000).show();
						}
					}
				});
	}

	// 登出
	private void logout() {

		RequestParams params = new RequestParams();
		params.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		// Only the userId is sent here, without the session string used by the other requests.
		HttpUtil.post(logoutUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SetTingActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			// This overload is called for replies that cannot be parsed as JSON, so the dialog is
			// dismissed on that path too.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SetTingActivity.this, "请求失败，请查看网络", 2000)
						.show();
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
					Intent sendintent = new Intent();
					// The broadcast tells receivers of MainActivity.ACTION_INTENT_LOGOUT that the
					// session ended; it is sent before any cache is cleared.
					sendintent.setAction(MainActivity.ACTION_INTENT_LOGOUT);
					SetTingActivity.this.sendBroadcast(sendintent);
					// Each named cache is opened by the MD5 of its name and cleared. The default
					// cache, which holds ExtInfo, userId and randomStr, is cleared last.
					ACache.get(SetTingActivity.this,
							MD5.md5("MeData")).clear();
					ACache.get(SetTingActivity.this,
							MD5.md5("FollowUser")).clear();
					ACache.get(SetTingActivity.this,
							MD5.md5("HomePager"))
							.clear();
					ACache.get(SetTingActivity.this,
							MD5.md5("HomeData")).clear();
					ACache.get(SetTingActivity.this,
							MD5.md5("SetTing")).clear();
					ACache.get(SetTingActivity.this,
							MD5.md5("FollowUserData"))
							.clear();
					ACache.get(SetTingActivity.this).clear();
					// The guide preference is only read and logged here; nothing in this method
					// changes it.
					String guide = getSharedPreferences("guide", MODE_PRIVATE).getString(
							"isGuide", "guide");
					Log.i("guide ============================", guide);
					SetTingActivity.this.finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(SetTingActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog from outliving the activity when it closes while the
		// initial load or a request is still pending.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

}
