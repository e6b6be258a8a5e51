package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

/**
 * Listener to handle clicking on the disconnect dialog, toggles the playing
 * state and refreshes the screen
 * 
 */
class PlayDevMp4DisconnectListener implements View.OnClickListener {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4DisconnectListener(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The null and isShowing checks let a click run when the dialog was never made or is
		// already closed. The flip below still happens.
		if (activity.disconnectDialog != null
				&& activity.disconnectDialog.isShowing()) {
			activity.disconnectDialog.dismiss();
		}

		// playing is flipped, not assigned, so each click inverts it. The refresh that follows
		// sees the new value.
		activity.playing = !activity.playing;
		AppState.refreshScreen(activity);
	}
}
