/*
 * Adds pinch scaling to pointer tracking. Each touch event goes first to a platform
 * ScaleGestureDetector, whose callbacks go to a ScaleListener holding this detector. The event
 * then passes to the parent's handleTouchEvent.
 */
package com.obnotec.soft.design.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 手势缩放触摸
 */
@TargetApi(Build.VERSION_CODES.FROYO)
class ScaleGestureTouchDetector extends PointerTrackingDetector {
    
    private final ScaleGestureDetector scaleDetector;
    // 缩放手势的回调交给 ScaleListener 处理，它持有本检测器
    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleListener(this);
    
    public ScaleGestureTouchDetector(Context context) {
        super(context);
        // scaleListener is already set here, because field initializers run right after super()
        // returns.
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }
    
    @Override
    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }
    
    @Override
    public boolean handleTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        return super.handleTouchEvent(ev);
    }
}
