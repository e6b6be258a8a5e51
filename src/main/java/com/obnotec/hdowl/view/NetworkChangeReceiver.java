/*
 * Watches connectivity broadcasts and posts message 2560 to the activity's handler when the
 * current network differs from lastNetworkState. The baseline is not updated here, so each
 * broadcast that arrives while the network still differs posts 2560 again.
 */
package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

class NetworkChangeReceiver extends BroadcastReceiver {
    
    final DeviceActivity activity;
    
    NetworkChangeReceiver(DeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            String networkState = AppState.getCurrentNetwork(activity);
            if (!activity.lastNetworkState.equals(networkState)) {
                DebugLog.log(0, "HDproActivity", "CONNECTIVITY_CHANGE!");
                activity.handler.sendEmptyMessage(2560);
            }
        }
    }
}
