/*
 * ListView that serves the pull-to-refresh library's empty-view hook and reports each over-scroll
 * step to an optional OnOverScrollListener. overScrollBy runs the normal list behaviour first and
 * keeps its result, then passes the same arguments on, so the listener only observes and cannot
 * change whether the list over-scrolled.
 */
package com.obnotec.hdowl.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

public class InternalListView extends ListView implements EmptyViewMethodAccessor
{

	private OnOverScrollListener scrollListener;

	public InternalListView(Context context)
	{
		super(context);
	}

	public InternalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InternalListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent)
	{
		boolean resut = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

		if (scrollListener != null)
		{
			scrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}

		return resut;
	}

	@Override
	public void setEmptyViewInternal(View v)
	{
		// Calls ListView's own setEmptyView directly, as the EmptyViewMethodAccessor interface
		// requires.
		super.setEmptyView(v);
	}

	public void setScrollListener(OnOverScrollListener scrollListener)
	{
		// Passing null turns the callback off.
		this.scrollListener = scrollListener;
	}
}
