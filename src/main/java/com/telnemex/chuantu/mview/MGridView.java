/*
 * Lets callers switch the grid between normal measuring and measuring every row at once, for use
 * inside a scrolling parent.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在ScrollView中的GridView：setHaveScrollbar(false)后按全部内容测量高度，自身不再滚动
 */
public class MGridView extends GridView {
	private boolean haveScrollbar = true;

	public MGridView(Context context) {
		super(context);
	}

	public MGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否有滚动条，false时显示全部行
	 */
	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (haveScrollbar) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// An AT_MOST height this large lets the grid report the full height of all its rows;
			// the shift keeps the size value clear of the mode bits.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
