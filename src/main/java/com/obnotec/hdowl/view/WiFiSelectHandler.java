/*
 * Main-thread handler of the Wi-Fi selection screen: code 1001 reads the current network list from
 * HDWifiManager and passes it to refreshList, and code 1002 resets the back-press counter to 0.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.obnotec.hdowl.manager.HDWifiManager;

import java.util.List;

class WiFiSelectHandler extends Handler {

    final HDWiFiSelectActivity activity;

    WiFiSelectHandler(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null) {
            return;
        }
        switch (msg.what) {

            case 1001: {
                // WiFiListRefreshTask posts 1001 from its background thread, so this read runs on
                // the handler's thread.
                List list = HDWifiManager.getInstance(activity).getWifiList();
                HDWiFiSelectActivity.refreshList(activity, list);
                break;
            }

            case 1002: {
                activity.backPressCount = 0;
                break;
            }
        }
    }
}
