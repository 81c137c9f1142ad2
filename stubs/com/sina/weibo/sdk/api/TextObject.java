// Stand-in for the Weibo SDK's TextObject: the text of a share (holder).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
