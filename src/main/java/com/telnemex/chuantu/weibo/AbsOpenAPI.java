/*
 * Base for Weibo OpenAPI wrappers. It holds the context, app key and access token given at
 * construction, and sends requests through requestAsync, which adds the token to the parameters.
 */
package com.telnemex.chuantu.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博 OpenAPI 的基类，每个接口类都继承了此抽象类。
 */
public abstract class AbsOpenAPI {
	/** 访问微博服务接口的地址 */
	protected static final String API_SERVER = "https://api.weibo.com/2";
	/** GET 请求方式 */
	protected static final String HTTPMETHOD_GET = "GET";

	/** 当前应用的上下文 */
	protected Context mContext;
	/** 当前应用的 appKey */
	protected String mAppKey;
	/** 当前的 Token */
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 异步请求：带上 access_token，结果交给 listener。
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// Puts access_token into the caller's own params object, so a params object that is reused
		// still carries it. mAccessToken must not be null. A new AsyncWeiboRunner is made for each
		// request.
		params.put("access_token", mAccessToken.getToken());
		new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
	}
}
