/*
 * Reacts to settings toggles keyed as "group:child". Only key 0:0 acts: it stores the time-sync
 * flag, then pushes the time to the device when switched on or redraws the values when switched
 * off.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

/**
 * item切换监听
 */
class ToggleButtonListener implements ToggleListener {

    final HDSettingActivity activity;

    ToggleButtonListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggle(String itemKey, boolean toggleOn) {
        DebugLog.log(0, "HDSettingActivity", "toggleButtonClickRtn(" + itemKey + "," + toggleOn + ")");
        String[] arr = itemKey.split(":");
        // Offline mode or a key without a colon, such as "5", drops the toggle; a non-numeric part
        // makes parseInt throw.
        if (AppState.offlineMode || arr.length < 2) {
            return;
        }
        int group = Integer.parseInt(arr[0]);
        int child = Integer.parseInt(arr[1]);
        if (group == 0 && child == 0) {
            AppState.setTimeSync(activity, toggleOn);
            if (toggleOn) {
                activity.syncTimeToDev();
            } else {
                activity.refreshValues();
            }
        }
    }
}
