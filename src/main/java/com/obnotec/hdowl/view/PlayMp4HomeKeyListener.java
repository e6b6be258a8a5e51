/*
 * Home-key callback for the local MP4 screen: a home press sets the screen state to 0, and the
 * recent-apps key does nothing.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.monitor.HomeKeyCallback;
import com.meltelin.un.tool.util.AppState;

/**
 * HDHomeKeyCallback
 * 
 */
class PlayMp4HomeKeyListener implements HomeKeyCallback {
	final HDPlayMp4Activity activity;

	PlayMp4HomeKeyListener(HDPlayMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onHomeKey() {
		AppState.setScreenState(0);
	}

	@Override
	public void onRecentApps() {

	}
}
