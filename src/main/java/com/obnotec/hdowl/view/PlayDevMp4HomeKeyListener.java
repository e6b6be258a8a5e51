package com.obnotec.hdowl.view;

import com.obnotec.hdowl.monitor.HomeKeyCallback;
import com.meltelin.un.tool.util.AppState;

/**
 * Listener to handle the event when pressed home button or recent apps button
 * 
 */
class PlayDevMp4HomeKeyListener implements HomeKeyCallback {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4HomeKeyListener(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only the global AppState changes. The activity is not told, and its playing flag keeps its
	 * value.
	 */
	@Override
	public void onHomeKey() {
		// Home resets the app state to 0. Recent apps does nothing.
		AppState.setScreenState(0);
	}

	@Override
	public void onRecentApps() {
	}
}
