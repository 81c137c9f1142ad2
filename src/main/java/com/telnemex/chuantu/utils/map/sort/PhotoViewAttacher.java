/*
 * Makes an ImageView zoomable and pannable by taking over its touch events and its image matrix.
 * The drawn matrix is baseMatrix, which fits the drawable centred in the padded view, followed by
 * suppMatrix, which holds the user's zoom and pan. Every change to suppMatrix goes through
 * checkAndDisplayMatrix, which clamps the pan and then pushes the result to the view. onTouch
 * feeds each event to the scale detector, the drag tracker and the gesture detector, in that
 * order. Double-tap zooms and flings run as Runnables that re-post themselves once per frame.
 */
package com.telnemex.chuantu.utils.map.sort;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Scroller;

import com.telnemex.chuantu.utils.SDK16;

/**
 * 给ImageView加上双指缩放、双击缩放、拖动和点击回调
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener, OnGestureListener {
	/**
	 * Zoom levels are values of suppMatrix alone, so 1.0 means the fitted size. A pinch is clamped
	 * between MIN_SCALE and MAX_SCALE.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	/**
	 * Length of the double-tap zoom animation, in milliseconds.
	 */
	private static final int ZOOM_DURATION = 200;

	/**
	 * Records which horizontal image edge touched the view edge at the last bounds check.
	 * EDGE_BOTH means the image is no wider than the view; EDGE_NONE means neither edge is
	 * reached.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused for every display-rect query, so getDisplayRect returns this same instance each time;
	 * a caller that must keep the rect has to copy it.
	 */
	private final RectF displayRect = new RectF();
	/**
	 * Scratch buffer that getScale reads suppMatrix into.
	 */
	private final float[] matrixValues = new float[9];
	private int scrollEdge = EDGE_BOTH;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private VelocityTracker velocityTracker;
	private float touchSlop;
	private float minimumVelocity;
	/**
	 * Centroid of the active pointers at the previous event, plus their count; a drag step is
	 * taken only when the count has not changed.
	 */
	private float lastTouchX, lastTouchY;
	private int lastPointerCount;
	private boolean dragging;
	/**
	 * The running fling, kept so that the next ACTION_DOWN can stop it.
	 */
	private FlingRunnable currentFlingRunnable;

	/**
	 * Drawable and view bounds from the last update; onGlobalLayout compares against them to
	 * detect a change.
	 */
	private Drawable lastDrawable;
	private int lastLeft, lastTop, lastRight, lastBottom;

	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private View.OnLongClickListener longClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		Context context = imageView.getContext();
		// The view holds only one OnTouchListener, so setting another one on it later replaces
		// this attacher's handling.
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		// MATRIX scale type is needed for setImageMatrix to take effect.
		imageView.setScaleType(ScaleType.MATRIX);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// 点在图片上回调图片内的相对位置(0-1)，否则回调控件上的位置
				RectF rect = getDisplayRect();
				// Example: with rect left 100 and width 400, a tap at x 300 gives a relative x of
				// (300 - 100) / 400 = 0.5. A tap outside the image, or with no photo listener set,
				// goes to the view listener if there is one.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
					return true;
				}
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击依次放大到中、大，再还原
				float scale = getScale();
				// Example: at scale 1.2 the zoom goes to 1.75, at 2.0 it goes to 3.0, and at 3.0
				// it goes back to 1.0.
				if (scale < MID_SCALE) {
					zoomTo(MID_SCALE, e.getX(), e.getY());
				} else if (scale < MAX_SCALE) {
					zoomTo(MAX_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(MIN_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
		// If the view is not laid out yet, its size is 0 and baseMatrix stays identity;
		// onGlobalLayout redoes the fit once the bounds are known.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * 图片变化后重新计算（PhotoView换图时调用）
	 */
	public void update() {
		// Any call also resets zoom and pan, because updateBaseMatrix clears suppMatrix.
		lastDrawable = imageView.getDrawable();
		updateBaseMatrix(lastDrawable);
	}

	@Override
	public void onGlobalLayout() {
		// 控件位置大小或图片变了就重新适配
		if (imageView.getLeft() != lastLeft || imageView.getTop() != lastTop || imageView.getRight() != lastRight || imageView.getBottom() != lastBottom
				|| imageView.getDrawable() != lastDrawable) {
			// The bounds start at 0, so the first layout with a real size always triggers an
			// update.
			lastLeft = imageView.getLeft();
			lastTop = imageView.getTop();
			lastRight = imageView.getRight();
			lastBottom = imageView.getBottom();
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Without a drawable the event is not consumed, so it reaches the view's normal handling.
		if (imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先不让父控件(ViewPager)拦截，拖到图片边缘时再放开
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (currentFlingRunnable != null) {
				currentFlingRunnable.cancel();
				currentFlingRunnable = null;
			}
		}
		// Scale detection runs before the drag, so onDrag sees whether a pinch is in progress for
		// this same event.
		scaleDetector.onTouchEvent(ev);
		handleDrag(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	// 按手指中心点计算拖动距离和松手速度
	private void handleDrag(MotionEvent ev) {
		// On ACTION_POINTER_UP the lifted finger is left out of both the count and the average.
		// Example: fingers at x 100 and 300 give 200; when the second finger lifts, the average
		// becomes 100.
		int count = ev.getPointerCount();
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			count--;
		}
		float x = 0, y = 0;
		for (int i = 0; i < ev.getPointerCount(); i++) {
			if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP && i == ev.getActionIndex()) {
				continue;
			}
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x /= count;
		y /= count;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
			}
			// A change in finger count moves the centroid abruptly, so that event only records a
			// new start point and is not applied as a drag.
			if (count == lastPointerCount) {
				float dx = x - lastTouchX;
				float dy = y - lastTouchY;
				// Until the slop is passed, lastTouch is not updated, so the distance is measured
				// from where the touch began rather than from the previous event.
				if (!dragging) {
					dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
				}
				if (dragging) {
					onDrag(dx, dy);
				} else {
					// 未超过滑动阈值前不更新起点
					return;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging && velocityTracker != null) {
				velocityTracker.addMovement(ev);
				// Velocity is in pixels per second. It is negated because the scroller tracks a
				// scroll offset, which grows as the image moves left, opposite to the finger.
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				float vy = velocityTracker.getYVelocity();
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
					onFling(x, y, -vx, -vy);
				}
			}
			// 继续执行CANCEL的清理
		case MotionEvent.ACTION_CANCEL:
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			dragging = false;
			break;
		}
		lastTouchX = x;
		lastTouchY = y;
		lastPointerCount = count;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// No panning happens while a pinch is in progress.
		if (scaleDetector.isInProgress()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		// 已拖到左右边缘时交给父控件（翻页）
		ViewParent parent = imageView.getParent();
		// EDGE_LEFT means the image's left edge has reached the view's left edge, so a further
		// drag to the right (dx >= 1) is handed to the parent. EDGE_RIGHT mirrors this, and
		// EDGE_BOTH always hands over.
		if (parent != null && (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f) || (scrollEdge == EDGE_RIGHT && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// Replaces any earlier fling reference; onTouch cancels the current fling on the next
		// ACTION_DOWN.
		currentFlingRunnable = new FlingRunnable(imageView.getContext());
		currentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
		imageView.post(currentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		// Example: at scale 2.5, a factor of 1.5 would give 3.75, which is clamped to 3.0, so the
		// factor applied is 1.2.
		float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
		float factor = target / scale;
		suppMatrix.postScale(factor, factor, focusX, focusY);
		checkAndDisplayMatrix();
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	/**
	 * Reads only suppMatrix's x scale, so the value is the zoom relative to the fitted size. The
	 * class only ever scales with equal x and y factors and never rotates, so x stands for both.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		// Clamping first makes the returned rect reflect a pan already pulled back into bounds;
		// this moves suppMatrix but does not redraw.
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		imageView.setImageMatrix(getDrawMatrix());
	}

	// 图片比控件小时居中，比控件大时不留空白
	private void checkMatrixBounds() {
		// Example, vertical case: with view height 800 and an image 600 high with its top at 50,
		// deltaY = (800 - 600) / 2 - 50 = 50, which centres it at top 100. An image taller than
		// the view is shifted so no gap shows above or below it.
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return;
		}
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = getImageViewWidth();
		// Only the horizontal check sets scrollEdge, because onDrag hands only sideways drags to
		// the parent.
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			scrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	// 图片按FIT_CENTER放进控件，缩放还原
	private void updateBaseMatrix(Drawable d) {
		// With no drawable, both matrices keep their old values.
		if (d == null) {
			return;
		}
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		baseMatrix.reset();
		// Example: a 1000x500 drawable in a 400x800 view is scaled by 0.4 to 400x200 and sits 300
		// px down. A view that has not been measured leaves baseMatrix at identity.
		if (viewWidth > 0 && viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		checkAndDisplayMatrix();
	}

	private int getImageViewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private void postOnAnimation(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(view, runnable);
		} else {
			// Before API 16 the runnable is posted with a 16 ms delay, which is about one frame at
			// 60 Hz.
			view.postDelayed(runnable, 16);
		}
	}

	private class AnimatedZoomRunnable implements Runnable {
		private final float zoomStart, zoomEnd, focalX, focalY;
		/**
		 * Captured when the runnable is created, so the animation is timed from the zoomTo call.
		 */
		private final long startTime = SystemClock.uptimeMillis();
		private final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		public AnimatedZoomRunnable(float zoomStart, float zoomEnd, float focalX, float focalY) {
			this.zoomStart = zoomStart;
			this.zoomEnd = zoomEnd;
			this.focalX = focalX;
			this.focalY = focalY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
			// Each frame works out the absolute target scale and applies only its ratio to the
			// current scale. Example: from 1.0 to 1.75, at 100 ms t is 0.5, the interpolator gives
			// 0.5, and the target is 1.375.
			float delta = scale / getScale();
			suppMatrix.postScale(delta, delta, focalX, focalY);
			checkAndDisplayMatrix();
			// At t = 1 the last frame lands on zoomEnd and stops re-posting.
			if (t < 1f) {
				postOnAnimation(imageView, this);
			}
		}
	}

	private class FlingRunnable implements Runnable {
		private final Scroller scroller;
		private int currentX, currentY;

		public FlingRunnable(Context context) {
			scroller = new Scroller(context);
		}

		/**
		 * Marks the scroller finished, so the next run call returns without re-posting.
		 */
		public void cancel() {
			scroller.forceFinished(true);
		}

		public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			// The scroller works in scroll offsets, where 0 means the image's left edge sits at
			// the view's left. Example: rect left -100, width 1200 and view width 400 give a start
			// of 100 and a range of 0 to 800. On an axis where the image fits, min and max equal
			// the start, so the image does not move along it.
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			int minX = startX, maxX = startX, minY = startY, maxY = startY;
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			}
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			}
			currentX = startX;
			currentY = startY;
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		}

		@Override
		public void run() {
			// A cancelled or finished fling stops re-posting itself.
			if (scroller.isFinished()) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				int newX = scroller.getCurrX();
				int newY = scroller.getCurrY();
				// Offsets and image movement have opposite signs, so the image is translated by
				// old minus new; checkAndDisplayMatrix keeps it in bounds.
				suppMatrix.postTranslate(currentX - newX, currentY - newY);
				checkAndDisplayMatrix();
				currentX = newX;
				currentY = newY;
				postOnAnimation(imageView, this);
			}
		}
	}

	/**
	 * 点击图片的回调，x、y为在图片内的相对位置(0-1)
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * 点击控件的回调（图片外的区域）
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
