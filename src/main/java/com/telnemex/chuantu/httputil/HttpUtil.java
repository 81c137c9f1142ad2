/*
 * Sends every GET and POST through one shared asynchronous client after rewriting the URL's server
 * prefix, and also offers a connectivity check. Results arrive only through the caller's response
 * handler.
 */
package com.telnemex.chuantu.httputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求工具：所有请求共用一个 AsyncHttpClient。
 * 代码里的服务器地址（http://203.0.113.10:8080 和 http://203.0.113.1:8080）是同一个后台，
 * 都换成系统属性 chuantu.server 给出的地址（默认 http://127.0.0.1:8080）。
 */
public class HttpUtil {

	/**
	 * These are the prefixes recognised by mapUrl; only URLs starting with one of them are
	 * redirected.
	 */
	private static final String SERVER_A = "http://203.0.113.10:8080";
	private static final String SERVER_B = "http://203.0.113.1:8080";

	/**
	 * 每个请求用自己的 HttpContext（共用的那个只作父级）：共用时，同时进行的请求会互相覆盖连接，
	 * 一个请求会拿到另一个已释放的连接而失败（Connection has been shut down）。
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext falls back to its parent for lookups but keeps attributes set
			// during the request to itself. As a result, concurrent requests no longer share
			// connection state.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/** 把代码里写死的服务器地址换成实际的服务器地址 */
	public static String mapUrl(String url) {
		// The property is read on every call, so setting it later redirects subsequent requests
		// without a restart.
		String server = System.getProperty("chuantu.server", "http://127.0.0.1:8080");
		// For example, SERVER_A + "/user/login" becomes the configured server + "/user/login"; any
		// other URL is returned unchanged.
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
		// getActiveNetworkInfo returns null when no network is active, and that case is reported
		// as false.
		return info != null && info.isConnected();
	}
}
