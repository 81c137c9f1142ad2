/*
 * Logs in with a phone number and password in two requests. A GET fetches a one-time random string
 * for the number, and its success handler posts the login with the password hashed against that
 * string. On success, the returned user data, the number, the random string and a hash of the
 * password are written to ACache. MainActivity is then opened with "from" set to 2 and this screen
 * closes. Every failure path shows a Toast and dismisses the progress dialog, setting it to null
 * so the next login tap creates a new one.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.telnemex.chuantu.utils.ContactListData;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout login_back;
	private TextView forgetpassword;
	private Button login_loginbutton;
	private EditText login_phonenumber,login_password;
	
	private LoginBean loginBean;
	private Intent intent;
	
	//获取随机数validateCode
	private String getRandomStringUrl = "http://203.0.113.10:8080/photoset/Login/getRandomString";
	//登录Url
	private String loginUrl = "http://203.0.113.10:8080/photoset/Login/login";
	
	private String randomString;
	/**
	 * Raw text from the password field, captured on tap so the random string callback can use it
	 * once the request returns.
	 */
	private String password;
	//等待动画
	private CustomProgress progress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		progress = CustomProgress.show(LoginActivity.this, "请稍等...", false, null);
		FindView();
		ViewSet();
	}
	private void ViewSet() {
		login_back.setOnClickListener(this);
		forgetpassword.setOnClickListener(this);
		forgetpassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		login_loginbutton.setOnClickListener(this);
	}
	private void FindView() {
		login_back = (LinearLayout) findViewById(R.id.login_back);
		forgetpassword = (TextView) findViewById(R.id.forgetpassword);
		login_loginbutton = (Button) findViewById(R.id.login_loginbutton);
		
		login_phonenumber = (EditText) findViewById(R.id.login_phonenumber);
		login_password = (EditText) findViewById(R.id.login_password);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.forgetpassword:
			//忘记密码 跳转界面 操作
			intent = new Intent(this, LoginRetrieveActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_loginbutton:
			// The dialog is nulled after each finished request, so a repeat tap has to create a
			// new one.
			if (progress == null) 
				progress = CustomProgress.show(LoginActivity.this, "请稍等...", false, null);
			
			if (ContactListData.isMobileNO(login_phonenumber.getText().toString().trim())) {
				// The length check uses trimmed text, but the untrimmed text is what gets kept.
				// For example, "abcdef " passes with 6 characters and is sent with its trailing
				// space, while "  abc " fails with 3.
				if (login_password.getText().toString().trim().length() == 0 || login_password.getText().toString().trim().length() < 6 ) {
					Toast.makeText(getApplicationContext(), "请正确输入密码", 2000).show();
				}else {
				//登录操作
				progress.show();
				password = login_password.getText().toString();
				// Six ACache stores, each named by the MD5 of a label, are emptied before the
				// request starts, whether or not the login later succeeds.
				ACache.get(this,MD5.md5("MeData")).clear();
				ACache.get(this,MD5.md5("FollowUser")).clear();
				ACache.get(this,MD5.md5("HomePager")).clear();
				ACache.get(this,MD5.md5("HomeData")).clear();
				ACache.get(this,MD5.md5("SetTing")).clear();
				ACache.get(this,MD5.md5("FollowUserData")).clear();
				getRandomString(login_phonenumber.getText().toString().trim());
				}
			}else {
				Toast.makeText(getApplicationContext(), "请正确输入手机号码", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}
	/**
	 * 登录操作
	 */
	private void login(final String mobile, final String password, final String randomString,  String clientId) {
		RequestParams param = new RequestParams();
		param.put("mobile", mobile);
		// The password is hashed as md5(md5(password) + randomString), so the value sent changes
		// with every random string the server returns.
		param.put("password", MD5.md5(MD5.md5(password) + randomString));
		param.put("clientId", clientId);
		// mobileOS is sent only together with a clientId. getRandomString always passes null, so
		// both values go out as null.
		param.put("mobileOS", (clientId == null ? null : "androidOS"));
		HttpUtil.post(loginUrl, param, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(LoginActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(LoginActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A true status means success: data is parsed into LoginBean and its parts are
				// stored, each under the MD5 of its key name.
				if (response.optBoolean("status")) {
					loginBean = JSON.parseObject(response.optString("data"), LoginBean.class);
					ACache.get(LoginActivity.this).put(MD5.md5("userId"), loginBean.getBaseInfo().getId()+"");
					ACache.get(LoginActivity.this).put(MD5.md5("BaseInfo"), loginBean.getBaseInfo());
					ACache.get(LoginActivity.this).put(MD5.md5("ExtInfo"), loginBean.getExtInfo());
					ACache.get(LoginActivity.this).put(MD5.md5("mobile"), mobile);
					ACache.get(LoginActivity.this).put(MD5.md5("randomStr"), randomString);
					// Only a single MD5 of the password is stored, not the typed text.
					ACache.get(LoginActivity.this).put(MD5.md5("password"),MD5.md5(password));
					
					intent = new Intent(LoginActivity.this, MainActivity.class);
					intent.putExtra("from",2);
					startActivity(intent);
					finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}else {
					// On a false status the server's message is shown as is, and the user stays on
					// this screen.
					Toast.makeText(LoginActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
		
	}
	
	/**
	 * First step of login. It fetches the random string for this number and, only when status is
	 * true, calls login with it and the captured password.
	 */
	private void getRandomString(final String mobile){
		RequestParams param = new RequestParams();
		param.put("mobile", mobile);
		HttpUtil.get(getRandomStringUrl, param, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(LoginActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(LoginActivity.this, "请求失败，请查看网络", 2000).show();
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
					randomString = response.optString("data");
					login(mobile, password, randomString, null);
					
				}else {
					Toast.makeText(LoginActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
		
	}
	


}
