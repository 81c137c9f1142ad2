/*
 * Wraps the Weibo friendships endpoints on top of AbsOpenAPI; chainFollowers asks for a user's
 * mutual-follow list.
 */
package com.telnemex.chuantu.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 关系接口
 */
public class FriendshipsAPI extends AbsOpenAPI {
	private static final String SERVER_URL_PRIX = API_SERVER + "/friendships";

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 获取用户与我的共同关注（互粉）列表。
	 * 
	 * @param uid 用户的 UID
	 * @param count 单页返回的记录条数
	 * @param page 返回结果的页码
	 * @param listener 异步请求回调接口
	 */
	public void chainFollowers(long uid, int count, int page, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("uid", uid);
		params.put("count", count);
		params.put("page", page);
		// Sent as a GET to API_SERVER + /friendships/friends_chain/followers.json. requestAsync
		// adds access_token, and the reply or error goes to listener.
		requestAsync(SERVER_URL_PRIX + "/friends_chain/followers.json", params, HTTPMETHOD_GET, listener);
	}
}
