/*
 * Maps the first character of a string to an initial letter. ASCII letters come back unchanged, in
 * their own case. Any other character is encoded in GB2312, and its two-byte code is looked up in
 * the range table. Anything that fits no range gives #.
 */
package com.telnemex.chuantu.utils;

import java.io.UnsupportedEncodingException;

/**
 * 取首字母：汉字取拼音首字母（大写），英文字母原样返回，其他返回 "#"。
 * 汉字按 GB2312 区位码查表（一级汉字按拼音排序）。
 */
public class SpellDateUtil {

	/** 各拼音首字母在 GB2312 一级汉字中的起始区位码，最后一个是结束位置 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String[] FIRST_LETTER = { "A", "B", "C", "D", "E",
			"F", "G", "H", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "W", "X", "Y", "Z" };

	public static String getSpells(String oneChar) {
		char c = oneChar.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c);
		}
		byte[] bytes;
		try {
			bytes = oneChar.substring(0, 1).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return "#";
		}
		if (bytes.length != 2) {
			return "#";
		}
		// Example: bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, which is the first
		// range, so the result is A. Codes below 1601 or from 5590 up give #.
		int code = ((bytes[0] & 0xFF) - 160) * 100 + ((bytes[1] & 0xFF) - 160);
		// SEC_POS_VALUE holds one more entry than FIRST_LETTER, so i + 1 stays in bounds.
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		return "#";
	}
}
