/*
 * Callbacks for fling, drag and pinch-scale gestures, carrying start points, velocities, offsets,
 * and the scale factor with its focus point.
 */
package com.telnemex.chuantu.utils.map.sort;

public interface OnGestureListener {
    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onDrag(float dx, float dy);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
