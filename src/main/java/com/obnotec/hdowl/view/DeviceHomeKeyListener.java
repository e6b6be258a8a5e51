/*
 * Handles home-key events from SystemDialogWatcher: Home sets AppState screen state 0, as
 * enterBackgroundView does, and the recent-apps event is ignored.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.monitor.HomeKeyCallback;
import com.meltelin.un.tool.util.AppState;

class DeviceHomeKeyListener implements HomeKeyCallback {
    final DeviceActivity activity;
    
    DeviceHomeKeyListener(DeviceActivity activity) {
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
