/*
 * Wraps the WeChat, QQ/Qzone and Weibo SDKs for sharing from one activity. Each channel needs its
 * setup call first: regToWX creates the WeChat API and sets the two availability flags, regToQQ
 * creates the Tencent instance, and getWBAuth builds the Weibo SSO handler. The share methods then
 * use those fields. QQ and Qzone requests are posted to the main thread, and they do nothing if
 * regToQQ has not run.
 */
package com.telnemex.chuantu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.open.utils.ThreadManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareUtil {
	private Activity activity;
	/*
	 * 微信
	 */

	private IWXAPI WXapi;

	/**
	 * Becomes true once regToWX finds WeChat installed. WXbooleans becomes true only if the API is
	 * also supported and the app has been registered.
	 */
	private boolean WXboolean = false;
	private boolean WXbooleans = false;

	/*
	 * 微博
	 */
	private SsoHandler mSsoHandler;

	private AuthInfo mAuthInfo;

	/*
	 * Qzone
	 */
	private Tencent mTencent;

	public ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public void regToWX() {

		WXapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);

		if (!WXapi.isWXAppInstalled()) {// 检测微信是否安装
			WXboolean = false;
			Toast.makeText(activity, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		} else {
			WXboolean = true;

			if (!WXapi.isWXAppSupportAPI()) {// 检测微信支持的api
				WXbooleans = false;
				Toast.makeText(activity, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			} else {
				WXbooleans = true;
				// 将该app注册到微信
				WXapi.registerApp("YOUR_WX_APP_ID");
			}
		}

	}

	public boolean getWXboolean() {

		return WXboolean;

	}

	public boolean getWXbooleans() {

		return WXbooleans;

	}

	public void regWXTextOrUrl(boolean isTimelineCb, String title, String url,
			Bitmap thumb, int count) {

		// Needs regToWX to have run first, since WXapi is created there; getWXbooleans tells
		// whether registration succeeded.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Timeline posts carry the participant count in the title, so count 5 gives title +
		// "(已有5位参与者)". Chat messages keep the plain title, and both carry the count in the
		// description.
		msg.title = isTimelineCb ? title + "(已有" + count + "位参与者)" : title;
		msg.description = "已有" + count + "位参与者";
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		WXapi.sendReq(req);

	}

	private String buildTransaction(final String type) {
		// Tags each request with the type plus the current millisecond clock, such as "webpage"
		// followed by the timestamp; a null type yields the timestamp alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void regToQQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity
				.getApplicationContext());
	}

	public void toQQfans(String title, String context, String url,
			String imageUrl, IUiListener iUiListener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// 分享时显示分享的标题
		params.putString("title", title);
		// 分享的消息摘要
		params.putString("summary", context);
		// 点击后的跳转
		params.putString("targetUrl", url);
		// 分享时显示网络图片
		params.putString("imageUrl", imageUrl);
		// 应用的名字
		params.putString("appName", context);
		doShareToQQ(params, iUiListener);
	}

	public void toQzone(String title, String context, String url,
			String imageUrl, IUiListener iUiListener) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 必填
		params.putString("summary", context);// 选填
		params.putString("imageUrl", imageUrl);
		doShareToQzone(params, iUiListener);
	}

	private void doShareToQQ(final Bundle params, final IUiListener iUiListener) {

		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// If regToQQ has not run, mTencent is null, so the request is dropped and the
				// listener gets no callback.
				if (mTencent != null) {
					mTencent.shareToQQ(activity, params, iUiListener);
				}
			}
		});
	}

	public void doShareToQzone(final Bundle params,
			final IUiListener iUiListener) {
		// Like the QQ share, this is posted to the main handler, so it runs later on the UI thread
		// rather than inside this call.
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {

					mTencent.shareToQzone(activity, params, iUiListener);
				}
			}
		});
	}

	public void getWBAuth() {
		// 微博授权初始化
		mAuthInfo = new AuthInfo(activity, "YOUR_WB_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "all");
		// Only the handler is built here; no authorization request is sent.
		mSsoHandler = new SsoHandler(activity, mAuthInfo);

	}
}
