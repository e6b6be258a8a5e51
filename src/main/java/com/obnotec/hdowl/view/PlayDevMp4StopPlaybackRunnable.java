package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UnToolClient;

/**
 * Runnable for HDPlayDevMp4Activity
 * 
 */
class PlayDevMp4StopPlaybackRunnable implements Runnable {
	/**
	 * This differs from PlayDevMp4StopStreamRunnable only in clearing playing before the stop.
	 */
	final HDPlayDevMp4Activity activity;

	PlayDevMp4StopPlaybackRunnable(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// playing is cleared before the stream stops. AppState.currentDevice must be set, or
		// getSid() throws.
		activity.playing = false;
		UnToolClient.getInstance().stopVideoStream(
				AppState.currentDevice.getSid());
	}
}
