/*
 * Lets the first or last page be dragged past the edge, shifting the drawn content by half the
 * finger travel up to 100dp, and animates it back on release. onTouchEvent detects the edge pull
 * and keeps the shift in overscroll, and dispatchDraw applies it as a canvas translation.
 * ACTION_DOWN cancels any running return animation. lastX is updated in both the intercept and
 * touch handlers, so the first move after interception has a point to compare against.
 */
package com.telnemex.chuantu.mview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

/**
 * 第一页和最后一页可以继续拉出一段距离，松手后弹回的ViewPager
 */
public class BounceBackViewPager extends ViewPager {
	private static final int ANIMATION_DURATION = 400;

	private float maxTranslation;
	private float lastX;
	private boolean overscrolling;
	private float overscrollStartX;
	private int overscrollDirection;
	private float overscroll;
	private ValueAnimator animator;

	public BounceBackViewPager(Context context) {
		this(context, null);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 100dp in pixels; at density 2 the shift stops at 200px.
		maxTranslation = 100 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		lastX = ev.getX();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (animator != null) {
				animator.cancel();
			}
			setOverscroll(0);
			break;
		case MotionEvent.ACTION_MOVE:
			int count = getAdapter() == null ? 0 : getAdapter().getCount();
			if (!overscrolling && count > 0) {
				// 在第一页继续右拉或在最后一页继续左拉时开始越界
				boolean first = getCurrentItem() == 0 && !canScrollHorizontally(-1) && x > lastX;
				boolean last = getCurrentItem() == count - 1 && !canScrollHorizontally(1) && x < lastX;
				if (first || last) {
					overscrolling = true;
					overscrollStartX = lastX;
					// 1 for a rightward pull on the first page and -1 for a leftward pull on the
					// last; the sign check below compares the pull against it.
					overscrollDirection = first ? 1 : -1;
				}
			}
			if (overscrolling) {
				// Halved for resistance: a 300px drag from the start point gives 150px, which is
				// then clamped to maxTranslation.
				float pull = (x - overscrollStartX) / 2;
				if (pull * overscrollDirection > 0) {
					setOverscroll(Math.max(-maxTranslation, Math.min(maxTranslation, pull)));
					lastX = x;
					// Returning here consumes the move, so the pager itself does not scroll during
					// the pull.
					return true;
				}
				// 拉回原位后交还给ViewPager
				overscrolling = false;
				setOverscroll(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			overscrolling = false;
			if (overscroll != 0) {
				animator = ValueAnimator.ofFloat(overscroll, 0);
				animator.setDuration(ANIMATION_DURATION);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setOverscroll((Float) animation.getAnimatedValue());
					}
				});
				animator.start();
			}
			break;
		}
		lastX = x;
		return super.onTouchEvent(ev);
	}

	private void setOverscroll(float value) {
		overscroll = value;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		// Only the children are drawn shifted; the pager's own scroll position stays the same.
		canvas.translate(overscroll, 0);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
