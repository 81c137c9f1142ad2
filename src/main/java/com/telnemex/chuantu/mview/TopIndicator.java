/*
 * Builds a horizontal bar of three equal-width text tabs and draws a coloured line under the
 * selected one. A tap selects its tab through setTabsDisplay, which records currentIndex,
 * recolours the texts and redraws, and then notifies the listener. Calling setTabsDisplay directly
 * from outside changes the display without notifying anyone.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnemex.chuantu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页顶部的标签栏：附近、最热、最新，选中的标签下画一条指示线
 */
public class TopIndicator extends LinearLayout {
	private static final String[] TITLES = { "附近", "最热", "最新" };

	private List<TextView> tabs = new ArrayList<TextView>();
	private Paint linePaint = new Paint();
	private int lineHeight;
	private int currentIndex;
	private OnTopIndicatorListener onTopIndicatorListener;

	public TopIndicator(Context context) {
		this(context, null);
	}

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = getResources().getDisplayMetrics().density;
		lineHeight = (int) (3 * density);
		linePaint.setColor(getResources().getColor(R.color.text_blue));
		for (int i = 0; i < TITLES.length; i++) {
			// Copied into a final local so that each click listener keeps its own tab index.
			final int index = i;
			TextView tab = new TextView(context);
			tab.setText(TITLES[i]);
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			int padding = (int) (10 * density);
			tab.setPadding(0, padding, 0, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (onTopIndicatorListener != null) {
						onTopIndicatorListener.onIndicatorSelected(index);
					}
				}
			});
			// Width 0 with weight 1 splits the bar's width equally among the three tabs.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			tabs.add(tab);
		}
		// The first tab starts selected; no listener can be set yet, so nothing is notified.
		setTabsDisplay(context, 0);
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener onTopIndicatorListener) {
		this.onTopIndicatorListener = onTopIndicatorListener;
	}

	/**
	 * 选中第index个标签（文字变色，指示线移到其下）
	 */
	public void setTabsDisplay(Context context, int index) {
		currentIndex = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(context.getResources().getColor(i == index ? R.color.text_blue : R.color.text_t));
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = tabs.get(currentIndex);
		// Drawn after the children so the line covers the bottom 3dp of the selected tab;
		// currentIndex must be a valid index into tabs.
		canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
	}

	/**
	 * 标签点击监听
	 */
	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}
}
