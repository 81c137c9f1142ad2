/*
 * A plain image view subclass that adds nothing beyond the two standard constructors.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 本地图片网格中的图片控件
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
