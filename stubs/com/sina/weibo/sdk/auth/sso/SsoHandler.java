// Stand-in for the Weibo SDK's SsoHandler: authorising at once hands back a token for the stand-in Weibo account (numeric uid 1900000000).
package com.sina.weibo.sdk.auth.sso;

import java.util.UUID;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	// 替身微博账号；它的互粉好友见 net/api/2/friendships/friends_chain/followers.json
	private static final String UID = "1900000000";
	private static final long EXPIRES_IN = 157679999;

	private Activity mActivity;
	private AuthInfo mAuthInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	/** 授权：结果同 OAuth2 回调页带回的参数 */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", UID);
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** SSO 授权的 onActivityResult：授权已在 authorize 中完成，无事可做 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
