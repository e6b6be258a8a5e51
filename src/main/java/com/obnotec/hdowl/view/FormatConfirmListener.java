package com.obnotec.hdowl.view;

import android.view.View;

import com.obnotec.hdowl.R;

/**
 * Listener to handle format action, a two button dialog may be popped when user
 * setting the format action,here is the callback for click on the confirm
 * button
 * 
 */
class FormatConfirmListener implements View.OnClickListener {
	final HDMainActivity activity;

	FormatConfirmListener(HDMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.dismissDialog(activity.twoButtonDialog);
		// Command 40991 with value 1 is sent only after the confirm dialog closes. The loading
		// dialog then shows the tfcard_formatting text.
		activity.sendIOCtrlMsg(40991, 1);
		activity.showWaitDialog(
				activity.resources.getString(R.string.tfcard_formatting));
	}
}
