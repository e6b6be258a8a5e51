/*
 * Gives every pinch the go-ahead in onScaleBegin and turns each later step into one onScale call
 * on the owning detector's listener; onScaleEnd does nothing.
 */
package com.obnotec.soft.design.photoview;

import android.view.ScaleGestureDetector;

/**
 * Passes each pinch step's factor and focus to the detector's gesture listener.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ScaleGestureTouchDetector detector;

    ScaleListener(ScaleGestureTouchDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        float scaleFactor = scaleDetector.getScaleFactor();
        // Returning false skips a NaN or infinite factor, and ScaleGestureDetector then keeps
        // measuring from the last handled step.
        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor))
            return false;
        detector.listener.onScale(scaleFactor, scaleDetector.getFocusX(), scaleDetector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector) {
    }
}
