/*
 * Hands messages sent back by the service to the UnToolClient on this Handler's looper. A what of
 * 0 carries an IoCtrlReply, 1 is a bare notification and 2 carries a byte array. Other codes are
 * only logged.
 */
package com.meltelin.un.tool.util;

import android.os.Handler;
import android.os.Message;
import com.meltelin.un.tool.protocol.IoCtrlReply;

class ReplyHandler extends Handler {
    final UnToolClient client;

    ReplyHandler(UnToolClient client) {
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        DebugLog.log(0, "UNTool", "mSerRtnHandler handleMessage msg what = " + msg.what);
        switch(msg.what) {
            case 0:
                client.onIoCtrl((IoCtrlReply) msg.obj);
                break;
            case 1:
                client.onServiceNotify();
                break;
            case 2:
                client.onVideoFrame((byte[]) msg.obj);
                break;
        }
    }
}
