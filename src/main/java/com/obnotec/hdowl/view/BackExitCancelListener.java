package com.obnotec.hdowl.view;

import android.view.View;

/**
 * Listener to handle action on the two button dialog,here is the callback for
 * click on the cancel button
 * 
 */
class BackExitCancelListener implements View.OnClickListener {
	final HDMainActivity activity;

	BackExitCancelListener(HDMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The dialog is closed and exiting is cleared. No message goes to the device on this path.
		activity.dismissDialog(activity.twoButtonDialog);
		// Only clears exiting. The activity is not finished here.
		activity.exiting = false;
	}
}
