/*
 * Home-key callback for the file viewer: a Home press sets AppState's screen state to 0, and the
 * recent-apps key is ignored.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.monitor.HomeKeyCallback;
import com.meltelin.un.tool.util.AppState;

class FileShowHomeKeyListener implements HomeKeyCallback {
    final HDFileShowActivity activity;

    FileShowHomeKeyListener(HDFileShowActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onHomeKey() {
        AppState.setScreenState(0);
    }

    @Override
    public void onRecentApps() {
    }
}
