/*
 * Click handler for the local MP4 screen's disconnect dialog: it closes the dialog if it is
 * showing, then refreshes the screen through AppState.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

/**
 * OnClickListener for pop window
 * 
 */
class PlayMp4DisconnectListener implements View.OnClickListener {
	final HDPlayMp4Activity activity;

	PlayMp4DisconnectListener(HDPlayMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.disconnectDialog != null
				&& activity.disconnectDialog.isShowing()) {
			activity.disconnectDialog.dismiss();
		}
		AppState.refreshScreen(activity);
	}
}
