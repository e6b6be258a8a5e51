/*
 * Four void, no-argument callbacks that an implementing class supplies.
 */
package com.obnotec.hdowl.view;

public interface TapListener {
	void dismissAllTaps();

	void confirmClick();

	void chooseAll();

	void disChooseAll();
}
