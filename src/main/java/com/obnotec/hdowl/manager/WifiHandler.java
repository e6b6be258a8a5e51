/*
 * Drives the two timers of a connection attempt. Message 40961 re-checks the scan list each second
 * until the target SSID appears, then runs connectWifiInner. Message 40962 sets the target state
 * to 4 and reports 45060, which ends the attempt through notifyListeners.
 */
package com.obnotec.hdowl.manager;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.util.DebugLog;

class WifiHandler extends Handler {
    final HDWifiManager manager;

    WifiHandler(HDWifiManager hdWifiManager) {
        // The no-argument Handler constructor binds to the looper of the thread that creates
        // HDWifiManager, so messages are handled there.
        super();
        manager = hdWifiManager;
    }

    @Override
    public void handleMessage(Message message) {
        if (manager != null) {
            switch (message.what) {
                default:
                    break;

                case 40961:
                    manager.timeoutHandler.removeMessages(40961);

                    DebugLog.logWithLine(1, "HDWifiManager", "WIFI_CHECK_TIME");
                    if (manager.isFindDevInList(manager.pendingTarget.ssid)) {
                        manager.connectWifiInner();
                    } else {
                        manager.timeoutHandler.sendEmptyMessageDelayed(40961, 1000L);
                    }
                    break;

                case 40962:
                    DebugLog.log(2, "HDWifiManager", "wifi connect time out!!");
                    manager.pendingTarget.state = 4;
                    manager.notifyListeners(45060, manager.pendingTarget.ssid, manager.pendingTarget.password);
                    break;
            }
        }
    }
}
