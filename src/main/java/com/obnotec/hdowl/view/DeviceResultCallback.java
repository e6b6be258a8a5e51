package com.obnotec.hdowl.view;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.ResultCallback;

/**
 * Passes every reply to handleDevReturn on the thread that calls back.
 */
class DeviceResultCallback implements ResultCallback {
    final DeviceActivity activity;
    
    DeviceResultCallback(DeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onResult(IoCtrlReply reply) {
        // No thread switch happens here. If the caller is off the main thread, handleDevReturn
        // must post any view changes.
        activity.handleDevReturn(reply);
    }
}
