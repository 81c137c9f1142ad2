// Stand-in for the Weibo SDK's AsyncWeiboRunner: answers open-API requests from data files on the class path (api/<path of the URL>), no network; "users" lists are paged by count/page.
package com.sina.weibo.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {
	private static final String API_SERVER = "https://api.weibo.com/";

	private Context mContext;

	public AsyncWeiboRunner(Context context) {
		mContext = context;
	}

	/** 异步请求：结果稍后在主线程交给 listener */
	public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					// httpMethod is never read, so GET and POST give the same answer, while the
					// SDK sends the request with the method it is given.
					response = request(url, params);
				} catch (IOException e) {
					listener.onWeiboException(new WeiboException(e.toString()));
					return;
				}
				if (response == null) {
					listener.onWeiboException(new WeiboException("接口不可用: " + url));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}

	private String request(String url, WeiboParameters params) throws IOException {
		if (!url.startsWith(API_SERVER)) {
			return null;
		}
		InputStream in = AsyncWeiboRunner.class.getResourceAsStream("api/" + url.substring(API_SERVER.length()));
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String text = new String(out.toByteArray(), "UTF-8");
		JSONObject json = JSON.parseObject(text);
		JSONArray users = json.getJSONArray("users");
		if (users == null || params.get("count") == null) {
			return text;
		}
		// 分页：page 从 1 开始（0 按第 1 页算）
		int count = Integer.parseInt((String) params.get("count"));
		int page = params.get("page") == null ? 1 : Math.max(1, Integer.parseInt((String) params.get("page")));
		int from = Math.min(users.size(), (page - 1) * count);
		int to = Math.min(users.size(), from + count);
		List<Object> pageUsers = users.subList(from, to);
		json.put("users", new JSONArray(pageUsers));
		json.put("total_number", users.size());
		json.put("previous_cursor", from);
		json.put("next_cursor", to < users.size() ? to : 0);
		return json.toJSONString();
	}
}
