/*
 * Follows one finger through multi-touch on top of TouchDetector. handleTouchEvent updates the
 * tracked pointer id on down, up, cancel and secondary-up actions and stores that pointer's index
 * before deferring to the parent. getActiveX and getActiveY then read coordinates at the stored
 * index.
 */
package com.obnotec.soft.design.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

/**
 * 自己实现多点手势记录器   自己来多管理多点操作
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
class PointerTrackingDetector extends TouchDetector {
    private int activePointerId = -1;    // 多点触摸的id索引
    private int activePointerIndex = 0;  // 多点手势索引

    public PointerTrackingDetector(Context context) {
        super(context);
    }

    // 重写了touch事件
    @Override
	public boolean handleTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
            // 获取多指索引
            activePointerId = ev.getPointerId(0);
            break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
            // 离开屏幕后  都清空这个ID
            activePointerId = -1;
            break;
		case MotionEvent.ACTION_POINTER_UP:
            // 当前跟踪的手指离开屏幕后改为跟踪另一个手指，并记录它的位置
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            if (ev.getPointerId(pointerIndex) == activePointerId) {
                // With the tracked finger gone, tracking moves to index 1 if index 0 lifted, else
                // to index 0. lastTouchX and lastTouchY are reset so the next move is measured
                // from the new finger rather than jumping.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
				lastTouchX = ev.getX(newPointerIndex);
				lastTouchY = ev.getY(newPointerIndex);
            }
            break;
        } // end switch

        // finds the index of the active pointer and keep that for the rest of the motion event
        activePointerIndex = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return super.handleTouchEvent(ev);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // An out-of-range index makes getX throw, so this falls back to the event's first pointer.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }
}
