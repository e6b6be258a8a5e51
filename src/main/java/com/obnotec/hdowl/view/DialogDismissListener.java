/*
 * Click handler that dismisses the activity's disconnect dialog when it exists and is showing,
 * then asks AppState to refresh the activity's screen.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

class DialogDismissListener implements View.OnClickListener {
	final HDFileActivity activity;

	DialogDismissListener(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.disconnectDialog != null && activity.disconnectDialog.isShowing()) {
			activity.disconnectDialog.dismiss();
		}
		// Runs even when no dialog was open.
		AppState.refreshScreen(activity);
	}
}
