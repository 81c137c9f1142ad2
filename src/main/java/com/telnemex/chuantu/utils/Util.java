/*
 * Encodes a bitmap as PNG bytes and can recycle the bitmap afterwards.
 */
package com.telnemex.chuantu.utils;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

public class Util {

	/** 图片转成 PNG 字节（分享的缩略图用），needRecycle 为 true 时回收图片 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycling comes after compress, because a recycled bitmap can no longer be encoded; the
		// caller must not use it afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
