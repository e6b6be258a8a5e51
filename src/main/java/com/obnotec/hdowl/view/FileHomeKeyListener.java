/*
 * On the home key, sets AppState's screen state to 0; the recent-apps callback does nothing.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.monitor.HomeKeyCallback;
import com.meltelin.un.tool.util.AppState;

class FileHomeKeyListener implements HomeKeyCallback {
	final HDFileActivity activity;

	FileHomeKeyListener(HDFileActivity activity) {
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
