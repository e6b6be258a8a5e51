/*
 * Forwards each TapListener callback to the matching HDFileActivity method; confirmClick also
 * passes the activity's tapOption as it stands at click time.
 */
package com.obnotec.hdowl.view;

class FileActivityActions implements TapListener {
	final HDFileActivity activity;

	FileActivityActions(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dismissAllTaps() {
		activity.dismissAllTaps();
	}

	@Override
	public void confirmClick() {
		activity.confirmClickReturn(activity.tapOption);
	}

	@Override
	public void chooseAll() {
		activity.chooseAllReturn();
	}

	@Override
	public void disChooseAll() {
		activity.disChooseAllReturn();
	}
}
