// Stand-in for the Weibo SDK's BaseResponse: the result of a share, as Weibo reports it back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
