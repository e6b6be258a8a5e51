/*
 * Reconnect action of the error dialog: it closes the message and loading dialogs, stops the
 * current device's stream when a device is set, then refreshes the screen.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UnToolClient;

/**
 * Listener to handle the reconnect action of error dialog
 * 
 */
class ReconnectListener implements View.OnClickListener {
	final HDMainActivity activity;

	ReconnectListener(HDMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {

		activity.dismissDialog(activity.messageDialog);
		activity.dismissDialog(activity.loadingDialog);
		// The null check keeps getSid from being called when no device is set.
		if (AppState.currentDevice != null) {
			UnToolClient.getInstance().stopVideoStream(
					AppState.currentDevice.getSid());
		}

		AppState.refreshScreen(activity);
	}
}
