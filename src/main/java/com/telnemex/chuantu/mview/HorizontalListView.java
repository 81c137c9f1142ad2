/*
 * Lays adapter items side by side along a virtual strip and keeps only the children that overlap
 * the window from offsetX to offsetX plus width. A gesture detector changes offsetX on drag,
 * starts a Scroller on fling and maps taps to performItemClick; each of these requests a layout.
 * onLayout does the rest: it clamps the offset, moves off-screen children to a reuse queue, adds
 * newly exposed items from the adapter and positions them. maxX stays unbounded until the last
 * item has been placed.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表，只创建可见的item并复用移出的item
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int firstPosition;// 第一个子View对应的位置
	private int firstLeft;// 第一个子View在内容中的左边
	private int offsetX;// 当前滚动距离
	private int maxX = Integer.MAX_VALUE;
	private boolean dataChanged;
	private Queue<View> recycled = new LinkedList<View>();
	private Scroller scroller;
	private GestureDetector gesture;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			offsetX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops a scrolling parent from taking over once a horizontal drag begins.
				getParent().requestDisallowInterceptTouchEvent(true);
				offsetX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// distanceX is the old position minus the new one, so adding it moves the content
				// with the finger; the fling velocity is negated for the same reason and bounded
				// to 0..maxX.
				scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, firstPosition + i, adapter.getItemId(firstPosition + i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		offsetX = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 横向列表不支持选中
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first, but the detector still gets every event, so a drag that
		// starts on a clickable item also scrolls.
		return gesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dataChanged) {
			// 数据变化后从头重新摆放，保留滚动距离
			while (getChildCount() > 0) {
				recycled.offer(getChildAt(0));
				removeViewInLayout(getChildAt(0));
			}
			firstPosition = 0;
			firstLeft = 0;
			maxX = Integer.MAX_VALUE;
			dataChanged = false;
		}
		if (adapter == null) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			offsetX = scroller.getCurrX();
		}
		if (offsetX < 0) {
			offsetX = 0;
			scroller.forceFinished(true);
		}
		if (offsetX > maxX) {
			offsetX = maxX;
			scroller.forceFinished(true);
		}
		int width = getWidth();
		// 移除滑出左边和右边的子View
		while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= offsetX) {
			View child = getChildAt(0);
			firstLeft += child.getMeasuredWidth();
			firstPosition++;
			recycled.offer(child);
			removeViewInLayout(child);
		}
		int end = firstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			end += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0 && end - getChildAt(getChildCount() - 1).getMeasuredWidth() >= offsetX + width) {
			View child = getChildAt(getChildCount() - 1);
			end -= child.getMeasuredWidth();
			recycled.offer(child);
			removeViewInLayout(child);
		}
		// 补上左边和右边露出的子View
		while (firstPosition > 0 && firstLeft > offsetX) {
			firstPosition--;
			// The new child is inserted at index 0, and firstLeft moves left by its width.
			firstLeft -= addItem(firstPosition, 0);
		}
		int position = firstPosition + getChildCount();
		while (end < offsetX + width && position < adapter.getCount()) {
			end += addItem(position, -1);
			position++;
		}
		if (position >= adapter.getCount()) {
			// Once the last item is placed, maxX is how far the strip extends beyond one screen
			// width; a strip narrower than the view gives 0.
			maxX = Math.max(0, end - width);
		}
		int childLeft = firstLeft - offsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		// Requests another layout on the next frame while a fling runs, because the Scroller only
		// advances when onLayout calls computeScrollOffset.
		if (!scroller.isFinished() || offsetX > maxX) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	// 取得position的View加到index处，返回它的宽度
	private int addItem(int position, int index) {
		// Passes the oldest queued view to the adapter for reuse, or null when the queue is empty.
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		// Measured against the list's own size, so an item without layout params gets its content
		// width and the full list height.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child.getMeasuredWidth();
	}
}
