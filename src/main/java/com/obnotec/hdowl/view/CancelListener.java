/*
 * Inverts the selected state of the activity's top-right button whenever the dialog this listener
 * is attached to is cancelled.
 */
package com.obnotec.hdowl.view;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final HDFileActivity activity;

	CancelListener(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.topRightButton.setSelected(!activity.topRightButton.isSelected());
	}
}
