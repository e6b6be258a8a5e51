/*
 * Horizontal pager that lays its children side by side, scrolls through them as the finger drags,
 * and snaps to a whole page when the finger lifts. Page n is taken to sit at scrollX n *
 * getWidth(). On release, a fling faster than 600 pixels per second moves one page in the fling's
 * direction, otherwise the nearest page is chosen. snapToPage starts a Scroller animation that
 * computeScroll drives frame by frame, and it reports the new page to the listener as the
 * animation starts.
 */
package com.obnotec.hdowl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HSScrollLayout extends ViewGroup
{

	private static final String TAG = "HSScrollLayout";
	/**
	 * Page shown first; onMeasure scrolls to currentPage, which starts from this value.
	 */
	private int startPage = 0;
	/**
	 * Page last snapped to; set when the snap animation starts, not when it ends.
	 */
	private int currentPage;
	/**
	 * Created on ACTION_DOWN and recycled on ACTION_UP or ACTION_CANCEL, so it is null between
	 * gestures.
	 */
	private VelocityTracker velocityTracker;//tracks fling velocity to decide page snapping
	private Scroller scroller;
	/**
	 * Finger x at the last applied move, so each move scrolls by the distance since then.
	 */
	private float lastX;
	private OnPageChangeListener pageListener;

	public HSScrollLayout(Context context)
	{
		super(context);
		initScroller(context);
	}

	public HSScrollLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initScroller(context);
	}

	public HSScrollLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context)
	{
		currentPage = startPage;
		scroller = new Scroller(context);
	}

	/**
	 * A drag is allowed only if it stays within the pages: a negative diff needs scrollX above 0,
	 * a positive one needs scrollX below the last page's offset. With 3 pages 100 wide, scrollX
	 * 200 refuses diff 5 but allows diff -5.
	 */
	private boolean canScrollBy(int diff)
	{
		return (getScrollX() > 0 || diff >= 0)
				&& (getScrollX() < (getChildCount() - 1) * getWidth() || diff <= 0);
	}

	public void snapToNearestPage()
	{
		int width = getWidth();
		// Adding half a width rounds to the nearest page: with width 100, scrollX 149 gives page 1
		// and 150 gives page 2.
		int page = (getScrollX() + width / 2) / width;
		snapToPage(page);
	}

	public void snapToPage(int page)
	{
		// Clamps the request to the first and last child, so out-of-range pages snap to an end.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		// Already on the page: no animation, no page change and no listener call.
		if (getScrollX() != (page * getWidth()))
		{
			int delta = page * getWidth() - getScrollX();
			// The duration is twice the pixel distance in milliseconds, so a 300-pixel move takes
			// 600 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			currentPage = page;
			invalidate();
			if (pageListener != null)
			{
				pageListener.onPageSelected(currentPage);
			}
		}
	}

	public void setPageChangeListener(OnPageChangeListener pageListener)
	{
		this.pageListener = pageListener;
	}

	@Override
	public void computeScroll()
	{
		// Each frame takes the scroller's next position until it finishes; postInvalidate asks for
		// another frame.
		if (scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Children are placed only when the bounds changed, left to right by measured width, with
		// GONE children skipped.
		if (changed)
		{
			int childLeft = 0;
			final int childCount = getChildCount();

			for (int i = 0; i < childCount; i++)
			{
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE)
				{
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft + childWidth,
							childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			// Each child gets the same measure specs as the pager itself.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// Keeps the current page in view after a size change by scrolling to its offset at the new
		// width.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float x = event.getX();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// The tracker is made only when none exists, and the down event is recorded only then.
			if (velocityTracker == null)
			{
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}

			// A touch during a snap stops the animation where it is, so the drag starts from that
			// point.
			if (!scroller.isFinished())
			{
				scroller.abortAnimation();
			}

			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls toward later pages.
			int detlaX = (int) (lastX - x);
			// When the move is refused, lastX is kept, so the blocked distance is added to the
			// next move.
			if (canScrollBy(detlaX))
			{
				if (velocityTracker != null)
				{
					velocityTracker.addMovement(event);
				}
				lastX = x;
				scrollBy(detlaX, 0);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null)
			{
				velocityTracker.addMovement(event);
				// Units of 1000 give the velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}

			// A positive velocity is a rightward fling, which goes back one page, and a negative
			// one goes forward; neither applies at the first or last page.
			if (velocityX > 600 && currentPage > 0)
			{
				Log.e(TAG, "snap left");
				snapToPage(currentPage - 1);
			}
			else if (velocityX < -600 && currentPage < getChildCount() - 1)
			{
				Log.e(TAG, "snap right");
				snapToPage(currentPage + 1);
			}
			else
			{
				// A slow release, or a fling with no page that way, snaps to whichever page is
				// nearest.
				snapToNearestPage();
			}

			if (velocityTracker != null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		default:
			break;
		}
		// Every event is consumed so the rest of the gesture keeps arriving here.
		return true;
	}

}
