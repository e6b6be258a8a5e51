/*
 * Starts the device video stream into the activity's videoHelper for the current device's session
 * id; AppState.currentDevice must be set when this runs.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UnToolClient;

/**
 * Runnable for HDPlayDevMp4Activity
 * 
 */
class PlayDevMp4StartStreamRunnable implements Runnable {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4StartStreamRunnable(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		UnToolClient.getInstance()
				.startVideoStream(activity.videoHelper,
						AppState.currentDevice.getSid());
	}
}
