/*
 * Holds one selected image in a mutable Bitmap field.
 */
package com.telnemex.chuantu.utils.map.sort;

import android.graphics.Bitmap;

/**
 * 选中的一张图片
 */
public class ImageItem {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
