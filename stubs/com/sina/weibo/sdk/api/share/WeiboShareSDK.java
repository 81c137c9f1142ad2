// Stand-in for the Weibo SDK's WeiboShareSDK: a share service without the Weibo app; authorises when there is no token, accepts every share and reports it back.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	// 分享结果随 Intent 回到发起分享的 Activity（onNewIntent）
	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERRMSG = "_weibo_resp_errstr";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			// Unlike the SDK, which hands the message to the Weibo client, this sends nothing: it
			// authorises first when the token is null or empty, then always reports ERR_OK back to
			// the same activity.
			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener authListener) {
				if (token == null || token.length() == 0) {
					// 没有授权时先授权
					new SsoHandler(activity, authInfo).authorize(authListener);
				}
				// 分享被接受：像微博客户端一样把结果送回发起的界面
				Intent intent = new Intent(activity, activity.getClass());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
				intent.putExtra(EXTRA_ERRMSG, "");
				activity.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
				response.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
