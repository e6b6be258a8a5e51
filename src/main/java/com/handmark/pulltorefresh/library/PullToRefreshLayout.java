package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obnotec.hdowl.widget.InternalListView;
import com.obnotec.hdowl.widget.OnOverScrollListener;

/**
 * Pull-down refresh around a layout: the children given in the layout file go into its frame, and
 * the list set by setInternalListView decides when a pull may start.
 */
public class PullToRefreshLayout extends PullToRefreshBase<FrameLayout> implements OnOverScrollListener {

	private InternalListView listView;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInternalListView(InternalListView listView) {
		this.listView = listView;
		// The list reports its overscroll to this layout through onOverScrollBy.
		listView.setScrollListener(this);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected FrameLayout createRefreshableView(Context context, AttributeSet attrs) {
		return new FrameLayout(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Without a list, a pull may always start. With a list, it starts only when the list
		// cannot scroll further up (direction -1), that is, at its top.
		return listView == null || !listView.canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Pull-down only: a pull from the bottom never starts.
		return false;
	}

	@Override
	public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		OverscrollHelper.overScrollBy(this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
	}
}
