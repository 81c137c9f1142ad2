/*
 * Draws 27 index labels stacked evenly down its height and turns touches into label selections. It
 * highlights the current label, reports it, and clears the highlight on release.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧A-Z(#)字母索引条，触摸字母时通知监听器
 */
public class AssortView extends View {

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means nothing is highlighted.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouch;

	public AssortView(Context context) {
		super(context);
	}

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal slot; with a height of 540, the slot is 20 px, the text size is
		// 14 and the baseline of "A" sits at 16.
		float itemHeight = getHeight() / (float) ASSORT.length;
		paint.setTextSize(itemHeight * 0.7f);
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? Color.rgb(33, 150, 243) : Color.GRAY);
			float x = (getWidth() - paint.measureText(ASSORT[i])) / 2f;
			canvas.drawText(ASSORT[i], x, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a slot and clamps it, so dragging above or below the view reports "A" or "#";
		// y = 540 of 540 gives 27, clamped to 26.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		index = Math.max(0, Math.min(ASSORT.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 按下或滑到新的字母时通知
			if (index != selectIndex) {
				selectIndex = index;
				invalidate();
				if (onTouch != null) {
					onTouch.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to -1 ensures the next press reports its letter even when it is the same
			// one as before.
			selectIndex = -1;
			invalidate();
			if (onTouch != null) {
				onTouch.onTouchAssortUP();
			}
			break;
		}
		// Returning true keeps the move and up events coming after the initial press.
		return true;
	}

	/**
	 * 字母索引触摸监听
	 */
	public interface OnTouchAssortListener {
		/** 触摸到某个字母 */
		void onTouchAssortListener(String str);

		/** 手指抬起 */
		void onTouchAssortUP();
	}
}
