/*
 * URL-encodes text as UTF-8, so a space becomes +. If the encoding throws, the text comes back
 * unchanged.
 */
package com.telnemex.chuantu.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

	/** 把文字按 UTF-8 做 URL 编码 */
	public String getUTF8(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}
}
