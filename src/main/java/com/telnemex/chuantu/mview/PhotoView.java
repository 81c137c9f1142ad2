/*
 * Image view that hands zoom and drag handling to a PhotoViewAttacher created in the constructor,
 * and calls update on it after every image change.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telnemex.chuantu.utils.map.sort.PhotoViewAttacher;

/**
 * 可双指缩放、双击缩放和拖动的图片控件
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Created after super(), so an image set during inflation arrives while attacher is still
		// null; the null checks below skip update in that case.
		attacher = new PhotoViewAttacher(this);
	}

	// 换图后让attacher重新适配（父类构造时attacher还没有创建）
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (attacher != null) {
			attacher.update();
		}
	}
}
