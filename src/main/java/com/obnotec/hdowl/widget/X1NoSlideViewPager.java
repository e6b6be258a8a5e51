/*
 * ViewPager whose swipe paging stays off until setPagingEnabled(true). While it is off, the pager
 * neither intercepts nor handles touches, so they reach the children or go unhandled, and pages
 * change only from code.
 */
package com.obnotec.hdowl.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class X1NoSlideViewPager extends ViewPager {
	private boolean pagingEnabled = false;

	public X1NoSlideViewPager(Context mContext, AttributeSet mAttrs) {
		super(mContext, mAttrs);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!this.pagingEnabled){
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!this.pagingEnabled){
			return false;
		}
		return super.onTouchEvent(ev);
	}

	public void setPagingEnabled(boolean isScroll) {
		pagingEnabled = isScroll;
	}
}
