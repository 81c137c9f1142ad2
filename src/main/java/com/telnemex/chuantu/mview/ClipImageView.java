/*
 * Shows an image behind a fixed, centred square frame inset by 15dp, and lets the user pan it with
 * one or more fingers and pinch-zoom it while the frame stays covered. All movement goes through
 * one matrix. resetMatrix sets a cover-and-centre start on every new drawable or size change, the
 * scale listener and drag code post transforms onto it, and checkBounds pulls the image back
 * against the frame after each change. clip() reverses the matrix's scale and translation to cut
 * the framed square out of the source bitmap.
 */
package com.telnemex.chuantu.mview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪图片控件：中间是固定的正方形裁剪框，图片可在框后拖动和双指缩放，clip()取出框内的部分
 */
public class ClipImageView extends ImageView {
	private Matrix matrix = new Matrix();
	private RectF frame = new RectF();
	private Paint maskPaint = new Paint();
	private Paint borderPaint = new Paint();
	private float margin;
	private float minScale;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private int lastPointerCount;

	public ClipImageView(Context context) {
		this(context, null);
	}

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		float density = getResources().getDisplayMetrics().density;
		margin = 15 * density;
		maskPaint.setColor(Color.argb(150, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(density);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale is read from the matrix; the x and y scales always match here, because
				// only uniform scales are ever applied.
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 最小为刚好盖住裁剪框，最大放大4倍
				if (scale * factor < minScale) {
					// The factor is clamped rather than the scale: at 2x minScale, a pinch factor
					// of 0.3 becomes 0.5 and lands exactly on minScale.
					factor = minScale / scale;
				}
				if (scale * factor > minScale * 4) {
					factor = minScale * 4 / scale;
				}
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBounds();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	// 图片缩放到刚好盖住裁剪框并居中
	private void resetMatrix() {
		// 父类构造时字段尚未初始化
		if (matrix == null) {
			return;
		}
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The frame side is the shorter view side minus both margins: a 1080x1920 view with a 45px
		// margin gives a 990px square.
		float side = Math.min(getWidth(), getHeight()) - 2 * margin;
		frame.set((getWidth() - side) / 2, (getHeight() - side) / 2, (getWidth() + side) / 2, (getHeight() + side) / 2);
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The larger ratio makes the shorter image side exactly fill the frame: a 500x1000 image
		// in a 990px frame gets 1.98.
		minScale = Math.max(side / dw, side / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((getWidth() - dw * minScale) / 2, (getHeight() - dh * minScale) / 2);
		setImageMatrix(matrix);
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	// 保证图片始终盖住裁剪框
	private void checkBounds() {
		Drawable d = getDrawable();
		// The image bounds are mapped into view coordinates. Each axis is corrected on one side
		// only, since minScale keeps the image at least as large as the frame.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		if (rect.left > frame.left) {
			dx = frame.left - rect.left;
		} else if (rect.right < frame.right) {
			dx = frame.right - rect.right;
		}
		if (rect.top > frame.top) {
			dy = frame.top - rect.top;
		} else if (rect.bottom < frame.bottom) {
			dy = frame.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		// 多个手指时取中心点拖动
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		// A change in finger count moves the averaged centre, so that event only resets the
		// reference point instead of jumping the image.
		if (count != lastPointerCount) {
			lastPointerCount = count;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(x - lastX, y - lastY);
			checkBounds();
		}
		lastX = x;
		lastY = y;
		if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Resetting to zero makes the first event of the next gesture a reference-only step.
			lastPointerCount = 0;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 裁剪框外加半透明遮罩
		canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
		canvas.drawRect(frame, borderPaint);
	}

	/**
	 * 取出裁剪框内的图片（原图分辨率）
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
		float[] values = new float[9];
		matrix.getValues(values);
		// 控件坐标换算到原图坐标
		float ratio = bitmap.getWidth() / (float) d.getIntrinsicWidth() / values[Matrix.MSCALE_X];
		int x = Math.max(0, Math.round((frame.left - values[Matrix.MTRANS_X]) * ratio));
		int y = Math.max(0, Math.round((frame.top - values[Matrix.MTRANS_Y]) * ratio));
		int size = Math.round(frame.width() * ratio);
		// Trims the square so it stays inside the bitmap after rounding.
		size = Math.min(size, Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, size, size);
	}
}
