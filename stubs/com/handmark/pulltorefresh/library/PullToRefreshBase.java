// Stand-in for Android-PullToRefresh's PullToRefreshBase: wraps a scrollable view; pulling past its top or end (per Mode) or setRefreshing() calls the OnRefreshListener2, onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/**
		 * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY, so
		 * setMode cannot switch pulling off in this stub.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	// 正在拖动的方向，没有拖动时为 null
	private Mode mPullMode;
	private float mInitialY;
	private int mTouchSlop;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (64 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 开始刷新时（显示刷新中） */
	protected void onRefreshing(Mode mode) {
	}

	/** 刷新结束时 */
	protected void onReset() {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	/** 布局里的子 View 放进可刷新的 View */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing() {
		if (!mRefreshing) {
			startRefreshing(mMode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
		}
	}

	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			onReset();
		}
	}

	private void startRefreshing(Mode mode) {
		mRefreshing = true;
		onRefreshing(mode);
		if (mOnRefreshListener != null) {
			if (mode == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	// 到顶后下拉、到底后上拉才算拉动
	private void checkPull(float y) {
		if (mRefreshing || mPullMode != null) {
			return;
		}
		float dy = y - mInitialY;
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && !mRefreshableView.canScrollVertically(-1)) {
			mPullMode = Mode.PULL_FROM_START;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && !mRefreshableView.canScrollVertically(1)) {
			mPullMode = Mode.PULL_FROM_END;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mPullMode = null;
				break;
			case MotionEvent.ACTION_MOVE:
				checkPull(event.getY());
				break;
		}
		return mPullMode != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mPullMode = null;
				break;
			case MotionEvent.ACTION_MOVE:
				checkPull(event.getY());
				break;
			case MotionEvent.ACTION_UP:
				// 拉过一定距离松手即刷新
				if (mPullMode != null && Math.abs(event.getY() - mInitialY) >= mPullDistance) {
					startRefreshing(mPullMode);
				}
				mPullMode = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				mPullMode = null;
				break;
		}
		return true;
	}
}
