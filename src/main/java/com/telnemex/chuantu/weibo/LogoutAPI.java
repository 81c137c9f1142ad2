package com.telnemex.chuantu.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 注销当前应用的授权
 * 
 */
public class LogoutAPI extends AbsOpenAPI {

	/**
	 * 注销当前应用的服务器端授权纪录。
	 */
	private static final String REVOKE_OAUTH_URL = 
			"https://api.weibo.com/oauth2/revokeoauth2";

	/**
	 * LogoutAPI 的构造函数
	 * 
	 * @param context [必填] 当前应用的上下文信息，如 Activity，Service 等。
	 * @param appKey [必填] 当前应用的 appKey。
	 * @param accessToken [必填] 当前应用的授权信息。
	 */
	public LogoutAPI(Context context, String appKey,
			Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 注销当前应用的服务器端授权信息。
	 * 
	 * @param listener 异步请求回调接口
	 */
	public void logout(RequestListener listener) {
		// Only the app key goes into the parameters. The call is asynchronous, and its result
		// arrives only through listener.
		WeiboParameters params = new WeiboParameters(mAppKey);
		// Revokes the server-side authorization only. This method does not change any locally
		// stored token.
		requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
	}
}
