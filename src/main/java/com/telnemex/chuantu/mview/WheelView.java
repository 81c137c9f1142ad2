/*
 * A vertical scroll view holding one column of item views built by the adapter, with two empty
 * items at each end, sized to exactly five item heights. The selected index follows the scroll
 * position: onScrollChanged rounds scrollY to the nearest item. After a touch ends, a polled task
 * waits until scrolling stops and then smooth-scrolls onto that item. A selection set before
 * layout is held with pendingScroll and applied in onLayout, once itemHeight is known.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telnemex.chuantu.adapter.WheelViewAdapter;

/**
 * 滚轮选择控件：一次显示 5 项，中间一项为选中项，滑动停下后自动对齐到某一项。
 */
public class WheelView extends ScrollView {

	/** 选中项改变的监听 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;

	private LinearLayout itemsLayout;
	private WheelViewAdapter viewAdapter;
	private OnWheelChangedListener changedListener;
	private int itemHeight;
	private int currentItem;
	/** 还没布局时设置的选中项，布局后再滚过去 */
	private boolean pendingScroll;
	private int lastScrollY;
	private Paint linePaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linePaint = new Paint();
		linePaint.setColor(Color.parseColor("#83CDE6"));
		linePaint.setStrokeWidth(2);
	}

	/** 设置数据，选中项回到第一项 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		itemsLayout.removeAllViews();
		// 上下各补两个空项，让第一项和最后一项也能停在中间
		for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
			// VISIBLE_ITEMS / 2 is 2, so at scrollY 0 item 0 sits in the third, middle row.
			itemsLayout.addView(adapter.getEmptyItem(null, itemsLayout));
		}
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			itemsLayout.addView(adapter.getItem(i, null, itemsLayout));
		}
		for (int i = 0; i < VISIBLE_ITEMS / 2; i++) {
			itemsLayout.addView(adapter.getEmptyItem(null, itemsLayout));
		}
		// Listeners are not told about this reset to the first item.
		currentItem = 0;
		pendingScroll = true;
		scrollTo(0, 0);
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Scrolls at once only after a finished layout, because itemHeight is set while measuring;
		// otherwise onLayout does the scroll.
		if (isLaidOut() && !isLayoutRequested()) {
			scrollTo(0, index * itemHeight);
		} else {
			pendingScroll = true;
		}
		if (old != index && changedListener != null) {
			changedListener.onChanged(this, old, index);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (itemsLayout.getChildCount() > 0) {
			// The item height comes from the first child, which is an empty padding item, so all
			// items are treated as having its height.
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			setMeasuredDimension(getMeasuredWidth(), itemHeight * VISIBLE_ITEMS);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScroll) {
			pendingScroll = false;
			scrollTo(0, currentItem * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// While pendingScroll is set, scroll changes such as the reset to 0 in setViewAdapter do
		// not alter the selection.
		if (pendingScroll || itemHeight == 0 || viewAdapter == null) {
			return;
		}
		// 离中间线最近的一项为选中项
		int index = (t + itemHeight / 2) / itemHeight;
		if (index >= viewAdapter.getItemsCount()) {
			index = viewAdapter.getItemsCount() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			if (changedListener != null) {
				changedListener.onChanged(this, old, index);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastScrollY = getScrollY();
			// Polling starts after the finger lifts, because a fling can keep scrolling after
			// ACTION_UP.
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	/** 等惯性滚动停下后对齐到选中项 */
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// A scrollY unchanged over 50ms counts as stopped, and the view then aligns the
			// selected item between the two lines.
			if (lastScrollY == getScrollY()) {
				smoothScrollTo(0, currentItem * itemHeight);
			} else {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 中间选中项上下的两条线
		int top = getScrollY() + itemHeight * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
