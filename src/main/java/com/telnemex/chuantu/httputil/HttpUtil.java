package com.telnemex.chuantu.httputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求工具：所有请求共用一个 AsyncHttpClient。
 * 代码里的服务器地址（http://203.0.113.10:8080 和 http://203.0.113.1:8080）是同一个后台，
 * 都换成系统属性 chuantu.server 给出的地址（默认 http://127.0.0.1:8080）。
 */
public class HttpUtil {

	private static final String SERVER_A = "http://203.0.113.10:8080";
	private static final String SERVER_B = "http://203.0.113.1:8080";

	private static AsyncHttpClient client = new AsyncHttpClient();

	/** 把代码里写死的服务器地址换成实际的服务器地址 */
	public static String mapUrl(String url) {
		String server = System.getProperty("chuantu.server", "http://127.0.0.1:8080");
		if (url.startsWith(SERVER_A)) {
			return server + url.substring(SERVER_A.length());
		}
		if (url.startsWith(SERVER_B)) {
			return server + url.substring(SERVER_B.length());
		}
		return url;
	}

	/** GET 请求，参数拼在地址后面 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(mapUrl(url), params, responseHandler);
	}

	/** POST 请求，参数放在表单里（带文件时自动用 multipart） */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(mapUrl(url), params, responseHandler);
	}

	/** 判断当前是否有网络连接 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
