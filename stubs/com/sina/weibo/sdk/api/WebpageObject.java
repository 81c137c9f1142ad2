// Stand-in for the Weibo SDK's WebpageObject: a web page to share (holder).
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
	public String defaultText;
}
