/*
 * Last step of sign-up. It collects a nickname, a password, a sex and an optional head picture,
 * then registers the account and signs the user in. The head picture arrives through a broadcast
 * with action SETINGHEAD; the receiver then reads the first bitmap in Bimp.tempSelectBitmap and
 * saves it to a file that register uploads. Pressing finish starts a chain of three requests,
 * register, getRandomString and login, each started from the success branch of the one before. One
 * progress dialog stays up until the chain ends, and on success the account data is cached in
 * ACache and MainActivity opens.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 注册：设置头像、昵称、密码、性别
 */
public class RegisteredSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * The receiver acts only on broadcasts with this action, after the picked bitmap has been
	 * placed in Bimp.tempSelectBitmap.
	 */
	public static String SETINGHEAD = "com.telnemex.registeredsettinghead";

	private LinearLayout registeredsetting_back, registeredsetting_settinghead, registeredsetting_sexlayout;
	private CircleImageView registeredsetting_headimage;
	private EditText registeredsetting_nikename, registeredsetting_password;
	private TextView registeredsetting_sextext;
	private Button registeredsetting_finish;

	//注册Url
	private String registerUrl = "http://203.0.113.10:8080/photoset/Register/register";
	//获取随机数
	private String getRandomStringUrl = "http://203.0.113.10:8080/photoset/Login/getRandomString";
	//登录Url
	private String loginUrl = "http://203.0.113.10:8080/photoset/Login/login";

	/**
	 * Phone number taken from the intent's mobile extra; it is sent with every request in the
	 * chain.
	 */
	private String mobile;
	/**
	 * Raw password text captured when finish is pressed; register and login hash it in different
	 * ways.
	 */
	private String password;
	/**
	 * String issued by the server in getRandomString; it is mixed into the login hash and cached
	 * after a successful login.
	 */
	private String randomString;
	private int sexType = 1;// 1男 2女
	/**
	 * Set only after the picked bitmap has been saved without an IOException; it decides whether
	 * register attaches the file and whether the file is deleted afterwards.
	 */
	private boolean hasHead;
	private LoginBean loginBean;
	private Intent intent;
	private CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registeredsetting_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SETINGHEAD);
		// Registered here and unregistered in onDestroy, so a head picture can only arrive while
		// this activity exists.
		registerReceiver(broadcastReceiver, intentFilter);
		progress = CustomProgress.show(this, "请稍等...", false, null);
		// Comes from the previous step's mobile extra; getStringExtra gives null when the extra is
		// missing.
		mobile = getIntent().getStringExtra("mobile");
		FindView();
		ViewSet();
	}

	private void FindView() {
		registeredsetting_back = (LinearLayout) findViewById(R.id.registeredsetting_back);
		registeredsetting_settinghead = (LinearLayout) findViewById(R.id.registeredsetting_settinghead);
		registeredsetting_headimage = (CircleImageView) findViewById(R.id.registeredsetting_headimage);
		registeredsetting_nikename = (EditText) findViewById(R.id.registeredsetting_nikename);
		registeredsetting_password = (EditText) findViewById(R.id.registeredsetting_password);
		registeredsetting_sexlayout = (LinearLayout) findViewById(R.id.registeredsetting_sexlayout);
		registeredsetting_sextext = (TextView) findViewById(R.id.registeredsetting_sextext);
		registeredsetting_finish = (Button) findViewById(R.id.registeredsetting_finish);
	}

	private void ViewSet() {
		registeredsetting_back.setOnClickListener(this);
		registeredsetting_settinghead.setOnClickListener(this);
		registeredsetting_sexlayout.setOnClickListener(this);
		registeredsetting_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registeredsetting_back:
			finish();
			break;
		case R.id.registeredsetting_settinghead:
			// Cleared before the selector opens so the receiver cannot pick up a bitmap left over
			// from an earlier selection.
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(this, PhotoSelectorActivity.class);
			intent.putExtra("selectorFrom", 4);
			startActivity(intent);
			break;
		case R.id.registeredsetting_sexlayout:
			sexDialog();
			break;
		case R.id.registeredsetting_finish:
			// The nickname needs at least one non-space character, and the password needs six or
			// more characters after trimming, yet the untrimmed text is what gets hashed; for
			// example 'abcdef ' passes and is sent with its trailing space.
			if (registeredsetting_nikename.getText().toString().trim().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入昵称", 2000).show();
			} else if (registeredsetting_password.getText().toString().trim().length() < 6) {
				Toast.makeText(getApplicationContext(), "请正确输入密码", 2000).show();
			} else {
				if (progress == null)
					progress = CustomProgress.show(this, "请稍等...", false, null);
				progress.show();
				password = registeredsetting_password.getText().toString();
				register(registeredsetting_nikename.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		// Clears the shared selection so no other screen sees this head picture.
		Bimp.tempSelectBitmap.clear();
		this.unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SETINGHEAD)) {
				// Acts only when the selection has a first entry with a bitmap; otherwise the head
				// view and hasHead stay as they were.
				if (Bimp.tempSelectBitmap.size() != 0 && Bimp.tempSelectBitmap.get(0).getBitmap() != null) {
					registeredsetting_headimage.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
					try {
						// Saved under the name RegisteredSettingActivity; register reads it back
						// from the external storage root as RegisteredSettingActivity.png, so the
						// two names must stay in step.
						BitmapUtil.saveMyBitmap("RegisteredSettingActivity", Bimp.tempSelectBitmap.get(0).getBitmap());
						hasHead = true;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("保存照片", "失败");
					}
				}
			}
		}
	};

	private void sexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] sex = new String[] { "男", "女" };
		// sexType 1 preselects index 0 and sexType 2 preselects index 1; which + 1 maps the choice
		// back, e.g. picking index 1 stores 2.
		builder.setSingleChoiceItems(sex, sexType == 1 ? 0 : 1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						registeredsetting_sextext.setText(sex[which]);
						sexType = which + 1;
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 注册
	 */
	private void register(String nickName) {
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// Register sends a single MD5 of the password, while login sends MD5(MD5(password) +
		// randomString).
		params.put("password", MD5.md5(password));
		params.put("nickName", nickName);
		params.put("sex", sexType);
		// The path is rebuilt here rather than passed from the save; when the save failed, hasHead
		// is false and no file is attached.
		if (hasHead) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "RegisteredSettingActivity" + ".png");
			try {
				// If the file is missing, the exception is only logged and registration continues
				// without a head picture.
				params.put("file", file);
			} catch (FileNotFoundException e) {
				Log.e("错误", "文件不存在");
				e.printStackTrace();
			}
		}
		HttpUtil.post(registerUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisteredSettingActivity.this, "请求失败，请查看网络", 2000).show();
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
					if (hasHead) {
						// The temporary head file is removed once the server has accepted the
						// registration.
						BitmapUtil.deleteMyBitmap(RegisteredSettingActivity.this, "RegisteredSettingActivity");
					}
					// Each store, named by the MD5 of these names, is emptied so the new account
					// starts with none of their cached contents.
					ACache.get(RegisteredSettingActivity.this, MD5.md5("MeData")).clear();
					ACache.get(RegisteredSettingActivity.this, MD5.md5("FollowUser")).clear();
					ACache.get(RegisteredSettingActivity.this, MD5.md5("HomePager")).clear();
					ACache.get(RegisteredSettingActivity.this, MD5.md5("HomeData")).clear();
					ACache.get(RegisteredSettingActivity.this, MD5.md5("SetTing")).clear();
					ACache.get(RegisteredSettingActivity.this, MD5.md5("FollowUserData")).clear();
					// The progress dialog stays up; getRandomString and then login finish the
					// chain, and they dismiss it.
					getRandomString(mobile);
				} else {
					Toast.makeText(RegisteredSettingActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * 注册成功后登录
	 */
	private void login(final String mobile, final String password, final String randomString, String clientId) {
		RequestParams param = new RequestParams();
		param.put("mobile", mobile);
		// Double hash: the MD5 of the password is joined to the random string and hashed again, so
		// the value sent changes with every random string.
		param.put("password", MD5.md5(MD5.md5(password) + randomString));
		param.put("clientId", clientId);
		// Every call in this class passes a null clientId, so mobileOS is null too.
		param.put("mobileOS", (clientId == null ? null : "androidOS"));
		HttpUtil.post(loginUrl, param, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisteredSettingActivity.this, "请求失败，请查看网络", 2000).show();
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
					// The data field is a JSON string, which fastjson parses into a LoginBean.
					loginBean = JSON.parseObject(response.optString("data"), LoginBean.class);
					// Cache keys are the MD5 of their names; other code reads userId and randomStr
					// back with the same keys, e.g. NewHomepagerAdapter sends them with its
					// praise, push and delete requests.
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("userId"), loginBean.getBaseInfo().getId() + "");
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("BaseInfo"), loginBean.getBaseInfo());
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("ExtInfo"), loginBean.getExtInfo());
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("mobile"), mobile);
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("randomStr"), randomString);
					// Only the single MD5 of the password is cached, the same form
					// RetrieveResettingActivity writes after a reset.
					ACache.get(RegisteredSettingActivity.this).put(MD5.md5("password"), MD5.md5(password));

					// RESULT_OK lets a screen that started this one for a result see the success;
					// MainActivity then opens with from=2 and this screen finishes.
					setResult(RESULT_OK);
					intent = new Intent(RegisteredSettingActivity.this, MainActivity.class);
					intent.putExtra("from", 2);
					startActivity(intent);
					finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(RegisteredSettingActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	private void getRandomString(final String mobile) {
		RequestParams param = new RequestParams();
		param.put("mobile", mobile);
		HttpUtil.get(getRandomStringUrl, param, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(RegisteredSettingActivity.this, "请求失败，请查看网络", 2000).show();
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
					// The data field holds the random string; it is kept in the field and handed
					// to login with a null clientId.
					randomString = response.optString("data");
					login(mobile, password, randomString, null);
				} else {
					Toast.makeText(RegisteredSettingActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
}
