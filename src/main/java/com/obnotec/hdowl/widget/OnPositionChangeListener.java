/*
 * Listener interface whose one method takes a position and a target position.
 */
package com.obnotec.hdowl.widget;

public interface OnPositionChangeListener
{
	public void onPositionChanged(int position, int targetPosition);
}
