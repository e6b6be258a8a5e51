/*
 * Handles the file screen's messages on the handler thread. What 0 refreshes the UI from the reply
 * in obj, 2468 kills the app's own process, and 2560 has the activity check the changed network.
 * Any other code is ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;

class FileActivityHandler extends Handler {
    final HDFileActivity activity;
    
    FileActivityHandler(HDFileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (activity != null) {
            switch (msg.what) {
            case 0:
                activity.refreshUI((IoCtrlReply) msg.obj);
                break;
            case 2468:
                // Ends the process at once, without any activity lifecycle callbacks.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            // 网络连接发生变化
            case 2560:
                activity.checkNetworkChanged();
                break;
            default:
                break;
            }
        }
    }
}
