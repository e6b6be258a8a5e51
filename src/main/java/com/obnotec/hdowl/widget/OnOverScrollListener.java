/*
 * Callback receiving the same arguments InternalListView passes to ListView.overScrollBy, after
 * that call has run.
 */
package com.obnotec.hdowl.widget;

public interface OnOverScrollListener
{
	public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
