/*
 * Turns system Wi-Fi broadcasts into HDWifiManager callbacks. Scan results and connectivity
 * changes only refresh the listeners' lists. Network state changes move the pending target:
 * connecting to its SSID sets state 1, being connected sets 2, and connecting elsewhere while at 1
 * sets 3. A supplicant error while at state 1 sets state 5.
 */
package com.obnotec.hdowl.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.meltelin.un.tool.util.DebugLog;

class WifiReceiver extends BroadcastReceiver {
    final HDWifiManager manager;

    WifiReceiver(HDWifiManager hdWifiManager) {
        super();
        manager = hdWifiManager;
    }

    /**
     * 接受Wifi改变的广播，并处理相应动作
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetworkInfo networkInfo;
        NetworkInfo.DetailedState detailedState;
        String ssid;
        boolean flag = action.equals("android.net.wifi.SCAN_RESULTS");// 扫描完成的广播
        if (flag || action.equals("android.net.conn.CONNECTIVITY_CHANGE")) // 网络连接变化的广播
        {
            DebugLog.log(0, "HDWifiManager", "onReceive:refresh wifi list datas");
            manager.notifyListChanged();
            return;
        }

        if (action.equals("android.net.wifi.STATE_CHANGE")) {
            networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            detailedState = networkInfo.getDetailedState();
            // Null when the network info has no extra info, e.g. on disconnect.
            ssid = networkInfo.getExtraInfo();
            if (ssid != null) {
                // Quotes are removed so the name compares equal to the plain SSID stored in
                // ConnectTarget.
                ssid = ssid.replaceAll("\"", "");
            }

            if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                // A completed connection to any network refreshes the lists, even when no target
                // is pending.
                manager.notifyListChanged();
            }

            // Missing and placeholder SSIDs (null, "unknown", "0x") are ignored so they do not count
            // as a different network.
            if ((manager.pendingTarget != null) && (ssid != null) && (!ssid.contains("unknown")) && !"0x".equals(ssid))
            {
                if ((detailedState == NetworkInfo.DetailedState.CONNECTING) && (ssid.equals(manager.pendingTarget.ssid))) {
                    DebugLog.log(0, "HDWifiManager", "wifi connecting ……");
                    manager.pendingTarget.state = 1;
                    // 45057 keeps the target and its timers alive, so a later connected or failure
                    // event can still be matched to it.
                    manager.notifyListeners(45057, manager.pendingTarget.ssid, manager.pendingTarget.password);
                } else if ((detailedState == NetworkInfo.DetailedState.CONNECTED)
                        && (ssid.equals(manager.pendingTarget.ssid))) {
                    DebugLog.log(0, "HDWifiManager", "wifi connected success！");
                    manager.pendingTarget.state = 2;
                    manager.notifyListeners(45058, manager.pendingTarget.ssid, manager.pendingTarget.password);
                } else if ((detailedState == NetworkInfo.DetailedState.CONNECTING)
                        && (!ssid.equals(manager.pendingTarget.ssid)) && (manager.pendingTarget.state == 1)) {
                    DebugLog.log(2, "HDWifiManager", "wifi connect fail!!");
                    manager.pendingTarget.state = 3;
                    manager.notifyListeners(45059, manager.pendingTarget.ssid, manager.pendingTarget.password);
                }
            }
        }// end if state_change
        else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
            // Only the presence of the supplicantError extra is tested, not its value.
            if ((manager.pendingTarget != null) && (intent.hasExtra("supplicantError"))) {
                // The state-1 check limits this to an attempt that had started connecting; errors
                // in any other state are ignored.
                if (manager.pendingTarget.state == 1) {
                    DebugLog.log(2, "HDWifiManager", "wifi connect pwd error");
                    manager.pendingTarget.state = 5;
                    manager.notifyListeners(45061, manager.pendingTarget.ssid, manager.pendingTarget.password);
                }
            }
        }
    }
}
