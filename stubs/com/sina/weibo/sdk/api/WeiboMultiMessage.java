// Stand-in for the Weibo SDK's WeiboMultiMessage: text, image and media of one share (holder).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
