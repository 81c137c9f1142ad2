/*
 * Offers three ways to find friends: a search box that passes its trimmed keyword to
 * SearchAllUserActivity, a row that opens PhoneAddressActivity, and a Weibo row. When
 * AccessTokenKeeper already holds a token, the Weibo row opens WBAuthActivity directly. Otherwise
 * it runs SSO authorization, stores the new token, and posts the Weibo uid to the server through
 * bandWeiboId before opening WBAuthActivity. For the authorization listener to fire, the
 * SsoHandler must receive onActivityResult. The progress dialog is created lazily, and each
 * network outcome dismisses it and nulls it.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.weibo.AccessTokenKeeper;
import com.telnemex.chuantu.weibo.Constants;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加好友：通讯录、微博好友、搜索
 */
public class FindFriendActivity extends Activity implements View.OnClickListener {

	private LinearLayout findfriend_back, findfriend_phoneaddress, findfriend_weibo;
	private EditText searchedit;
	private Intent intent;

	private AuthInfo mAuthInfo;
	/**
	 * Null until the first authorization attempt; onActivityResult uses that to ignore results
	 * when no authorization was started here.
	 */
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;

	// 绑定微博id
	private String bandWeiboIdUrl = "http://203.0.113.10:8080/photoset/Personal/bandWeiboId";

	/**
	 * Every dismiss also sets this to null, so the next bind request builds a fresh dialog instead
	 * of reusing a dismissed one.
	 */
	private CustomProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findfriend_layout);
		FindView();
		ViewSet();
	}

	private void FindView() {
		findfriend_back = (LinearLayout) findViewById(R.id.findfriend_back);
		findfriend_phoneaddress = (LinearLayout) findViewById(R.id.findfriend_phoneaddress);
		findfriend_weibo = (LinearLayout) findViewById(R.id.findfriend_weibo);
		searchedit = (EditText) findViewById(R.id.searchedit);
	}

	private void ViewSet() {
		findfriend_back.setOnClickListener(this);
		findfriend_phoneaddress.setOnClickListener(this);
		findfriend_weibo.setOnClickListener(this);
		searchedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				// Whitespace-only input counts as empty: "  " trims to length 0 and shows a toast
				// instead of opening the search.
				if (searchedit.getText().toString().trim().length() > 0) {
					intent = new Intent(FindFriendActivity.this, SearchAllUserActivity.class);
					intent.putExtra("keyword", searchedit.getText().toString().trim());
					startActivity(intent);
				} else {
					Toast.makeText(FindFriendActivity.this, "请输入搜索的关键字", 2000).show();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findfriend_back:
			finish();
			break;
		case R.id.findfriend_phoneaddress:
			intent = new Intent(this, PhoneAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.findfriend_weibo:
			mAccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			// A non-empty stored token is taken to mean the account is already bound, so the bind
			// request is skipped.
			if (!TextUtils.isEmpty(mAccessToken.getToken())) {
				intent = new Intent(this, WBAuthActivity.class);
				startActivity(intent);
			} else {
				// 先进行微博授权
				mAuthInfo = new AuthInfo(this, Constants.APP_KEY, Constants.REDIRECT_URL, Constants.SCOPE);
				mSsoHandler = new SsoHandler(this, mAuthInfo);
				mSsoHandler.authorize(new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(FindFriendActivity.this, "微博授权失败", 2000).show();
					}

					@Override
					public void onComplete(Bundle bundle) {
						mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
						// The token is saved before the bind request. Both failure paths of
						// bandWeiboId clear it again, so the next tap starts authorization over
						// instead of skipping to WBAuthActivity.
						AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
						if (progress == null)
							progress = CustomProgress.show(FindFriendActivity.this, "请稍等...", false, null);
						progress.show();
						bandWeiboId(mAccessToken.getUid());
					}

					@Override
					public void onCancel() {
						Toast.makeText(FindFriendActivity.this, "取消授权", 2000).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	/**
	 * 绑定微博id
	 */
	private void bandWeiboId(final String weiboId) {
		RequestParams params = new RequestParams();
		// Session values come from ACache under MD5-hashed keys. userId is cached as a string and
		// parsed to a long for this request.
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("weiboId", weiboId);
		HttpUtil.post(bandWeiboIdUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(FindFriendActivity.this, "请求失败，请查看网络", 2000).show();
				// A failed request undoes the saved token, leaving the Weibo row unbound for the
				// next attempt.
				AccessTokenKeeper.clear(getApplicationContext());
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On success, the cached BaseInfo bean gets the new weiboId so the cached profile
				// matches the server. If no bean is cached, only the server side changes.
				if (response.optBoolean("status")) {
					LoginBean.BaseInfoBean bean = (LoginBean.BaseInfoBean) ACache.get(FindFriendActivity.this).getAsObject(MD5.md5("BaseInfo"));
					if (bean != null) {
						bean.setWeiboId(weiboId);
						ACache.get(FindFriendActivity.this).put(MD5.md5("BaseInfo"), bean);
					}
					intent = new Intent(FindFriendActivity.this, WBAuthActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(FindFriendActivity.this, response.optString("message"), 2000).show();
					AccessTokenKeeper.clear(getApplicationContext());
				}
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
}
