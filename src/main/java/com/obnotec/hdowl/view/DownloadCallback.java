/*
 * Gets replies for the download screen. Every type except 2468 goes straight to handleRefreshUI on
 * the callback thread. Type 2468 is posted to the activity's handler with the reply as obj and the
 * type as what.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;

class DownloadCallback implements ResultCallback{
    final HDDownloadActivtiy activity;
    
    DownloadCallback(HDDownloadActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(IoCtrlReply reply) {
        DebugLog.log(0, "HDDownloadActivtiy", "handleUNToolCallback() type = " + reply.getIOCtrlType());

        Message msg = activity.handler.obtainMessage();
        msg.obj = reply;
        msg.what = reply.getIOCtrlType();

        // 只有2468交给Handler，其余直接处理
        if (reply.getIOCtrlType() != 2468) {
            activity.handleRefreshUI(reply);
        } else {
            activity.handler.sendMessage(msg);
        }
    }
}
