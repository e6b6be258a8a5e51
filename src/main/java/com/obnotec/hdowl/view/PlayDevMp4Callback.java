/*
 * Receives device replies for the device MP4 screen. Because the default branch copies every type
 * into msg.what, the -1 check passes for every type except -1 itself; type 2468 is posted to the
 * activity's handler, and every other reply goes to handleIOCtrlMsg on the calling thread.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;

/**
 * IoCtrl message callback class
 * 
 */
class PlayDevMp4Callback implements ResultCallback {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4Callback(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(IoCtrlReply reply) {
		DebugLog.log(0, "HDPlayDevMp4Activity", "handleUNToolCallback() type = "
				+ reply.getIOCtrlType());
		Message msg = activity.handler.obtainMessage();
		msg.obj = reply;
		msg.what = -1;
		switch (reply.getIOCtrlType()) {
		default:
			msg.what = reply.getIOCtrlType();
		}
		if (msg.what != -1) {
			if (reply.getIOCtrlType() == 2468) {
				activity.handler.sendMessage(msg);
			} else {
				activity.handleIOCtrlMsg(reply);
			}
		}
	}
}
