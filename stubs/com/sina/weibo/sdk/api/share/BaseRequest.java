// Stand-in for the Weibo SDK's BaseRequest: base of the requests sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
