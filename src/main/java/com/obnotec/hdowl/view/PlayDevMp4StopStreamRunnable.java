/*
 * Stops the current device's video stream without touching the activity's playing flag;
 * AppState.currentDevice must be non-null when this runs.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UnToolClient;

/**
 * Runnable for HDPlayDevMp4Activity
 * 
 */
class PlayDevMp4StopStreamRunnable implements Runnable {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4StopStreamRunnable(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UnToolClient.getInstance().stopVideoStream(
				AppState.currentDevice.getSid());
	}
}
