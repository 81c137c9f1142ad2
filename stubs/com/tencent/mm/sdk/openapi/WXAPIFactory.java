// Stand-in for the WeChat SDK's WXAPIFactory: a WeChat service without the WeChat app; it counts as installed, accepts every request and answers ERR_OK to a context that is an IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Always reports ERR_OK at once, where the real SDK opens WeChat, which replies
				// later.
				if (context instanceof IWXAPIEventHandler) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							BaseResp resp = new BaseResp();
							resp.errCode = BaseResp.ErrCode.ERR_OK;
							((IWXAPIEventHandler) context).onResp(resp);
						}
					});
				}
				return true;
			}
		};
	}
}
