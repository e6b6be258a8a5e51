package com.obnotec.hdowl.view;

import android.view.View;

/**
 * Listener to handle format action, a two button dialog may be popped when user
 * setting the format action,here is the callback for click on the cancel button
 * 
 */
class FormatCancelListener implements View.OnClickListener {
	final HDMainActivity activity;

	FormatCancelListener(HDMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Cancel only closes the dialog. No command is sent.
		activity.dismissDialog(activity.twoButtonDialog);
	}
}
