// Stand-in for the Weibo SDK's WeiboParameters: the parameters of an open-API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
	private String mAppKey;
	private LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();

	public WeiboParameters(String appKey) {
		mAppKey = appKey;
	}

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	public void put(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}

	public void put(String key, long value) {
		mParams.put(key, String.valueOf(value));
	}

	public Object get(String key) {
		return mParams.get(key);
	}
}
