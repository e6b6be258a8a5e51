/*
 * Follows the first pointer of each touch. Down starts a VelocityTracker and records the position.
 * Moves become onDrag deltas once the finger has passed the touch slop. Up reports a fling when
 * the speed reaches the platform minimum. Here getActiveX and getActiveY read the first pointer,
 * and isScaleInProgress returns false.
 */
package com.obnotec.soft.design.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * One-finger drag and fling, reported to the OnGestureListener.
 */
class TouchDetector {
    /**
     * Must be set before the first drag, since onDrag and onFling are called on it without a null
     * check.
     */
    OnGestureListener listener;
    float lastTouchX;
    float lastTouchY;
    final float touchSlop;
    final float minimumVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;

    public TouchDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    public boolean isScaleInProgress() {
        return false;
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(ev);
            lastTouchX = getActiveX(ev);
            lastTouchY = getActiveY(ev);
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE: {
            final float x = getActiveX(ev);
            final float y = getActiveY(ev);
            final float dx = x - lastTouchX, dy = y - lastTouchY;
            if (!dragging) {
                // Until dragging starts, the delta is measured from the down point, so the first
                // onDrag includes the slop. With slop 8, moves to 5 and then 9 pixels away send a
                // first drag of 9.
                dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
            }
            if (dragging) {
                listener.onDrag(dx, dy);
                lastTouchX = x;
                lastTouchY = y;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (dragging && velocityTracker != null) {
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                velocityTracker.addMovement(ev);
                // Units of 1000 give pixels per second, the same units as the minimum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000);
                final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                if (Math.max(Math.abs(vX), Math.abs(vY)) >= minimumVelocity) {
                    // Velocities are negated because the scroller tracks the scroll position,
                    // which moves against the finger.
                    listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                }
            }
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }
        return true;
    }
}
