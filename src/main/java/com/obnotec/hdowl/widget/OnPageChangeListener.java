/*
 * Callback that HSScrollLayout calls with the page index it starts snapping to.
 */
package com.obnotec.hdowl.widget;

public interface OnPageChangeListener
{
	public void onPageSelected(int page);
}
