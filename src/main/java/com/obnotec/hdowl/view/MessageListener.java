package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;

/**
 * ResultCallback for UNTool
 * 
 */
class MessageListener implements ResultCallback {
	final HDPlayMp4Activity activity;

	MessageListener(HDPlayMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(IoCtrlReply reply) {
		DebugLog.log(0, "HDPlayMp4Activity", "handleUNToolCallback() type = "
				+ reply.getIOCtrlType());
		Message msg = activity.handler.obtainMessage();
		msg.obj = reply;
		msg.what = -1;
		// The switch has only a default, so what is always the reply type. Only a type of -1 is
		// skipped.
		switch (reply.getIOCtrlType()) {
		default:
			msg.what = reply.getIOCtrlType();
		}

		if (msg.what != -1) {
			// Type 2468 is queued on the handler. All other types go straight to
			// handleDeviceEvent on the calling thread.
			if (reply.getIOCtrlType() == 2468) {
				activity.handler.sendMessage(msg);
			} else {
				activity.handleDeviceEvent(reply);
			}
		}
	}
}
