/*
 * Receives UN-Tool replies and routes them by IO control type. Type -1 is dropped, 2468 is posted
 * to the activity handler, and every other type goes straight to handleRefreshUI on the calling
 * thread.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;

/**
 * UN-Tool回调
 */
class UnToolCallbackHandler implements ResultCallback {

    final HDSettingActivity activity;

    UnToolCallbackHandler(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(IoCtrlReply obj) {
        DebugLog.log(0, "HDSettingActivity", "handleUNToolCallback() type = " + obj.getIOCtrlType());
        Message message = activity.handler.obtainMessage();
        message.obj = obj;
        message.what = obj.getIOCtrlType();
        if (message.what != -1) {
            // In SettingHandler, type 2468 hides the loading dialog and kills the process.
            if(obj.getIOCtrlType() == 2468){
                activity.handler.sendMessage(message);
            } else {
                activity.handleRefreshUI(obj);
            }
        }
    }
}
