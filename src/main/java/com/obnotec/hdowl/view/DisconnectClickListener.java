/*
 * Click handler that closes the download screen's disconnect dialog if it is showing, then calls
 * finishWithResult on that activity.
 */
package com.obnotec.hdowl.view;

import android.view.View;

/**
 * PopupWindow listener
 * 
 */
class DisconnectClickListener implements View.OnClickListener {
	final HDDownloadActivtiy activity;

	DisconnectClickListener(HDDownloadActivtiy activtiy) {
		this.activity = activtiy;
	}

	@Override
	public void onClick(View v) {
		if (activity.disconnectDialog != null
				&& activity.disconnectDialog.isShowing()) {
			activity.disconnectDialog.dismiss();
		}
		activity.finishWithResult();
	}
}
