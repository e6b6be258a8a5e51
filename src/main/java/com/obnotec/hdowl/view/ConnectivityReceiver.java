package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltelin.un.tool.util.DebugLog;

/**
 * Passes each connectivity change to the settings screen as message 2560, which compares the
 * network with the one it started on.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    final HDSettingActivity activity;

    ConnectivityReceiver(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action the receiver gets is ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            DebugLog.log(0, "HDSettingActivity", "CONNECTIVITY_CHANGE!");
            // Only the message number is sent, with no network details. The handler must read the
            // current network itself.
            activity.handler.sendEmptyMessage(2560);
        }
    }
}
