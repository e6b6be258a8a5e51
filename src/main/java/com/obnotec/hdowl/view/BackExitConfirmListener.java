package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

/**
 * Listener to handle action leave device view,here is the callback for click on
 * the exit button
 * 
 */
class BackExitConfirmListener implements View.OnClickListener {
	final HDMainActivity activity;

	BackExitConfirmListener(HDMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Unlike the cancel path, exiting is left unchanged here.
		activity.dismissDialog(activity.twoButtonDialog);

		// Order: reset the state to 0, send 41008 with value 1, then show the return wait dialog.
		AppState.setScreenState(0);
		activity.sendIOCtrlMsg(41008, 1);
		activity.showReturnWaitDialog();
	}
}
