/*
 * Routes IO control replies. Type 2468 is posted to the activity's handler with the reply as
 * msg.obj. Any other type except -1 goes straight to refreshUI on the calling thread, and -1 is
 * dropped.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;

class FileActivityCallback implements ResultCallback {
	final HDFileActivity activity;

	FileActivityCallback(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(IoCtrlReply reply) {
		DebugLog.log(0, "HDFileActivity",
				"handleUNToolCallback() type = " + reply.getIOCtrlType());
		// The message is built for every reply but sent only for type 2468.
		Message msg = activity.handler.obtainMessage();
		msg.obj = reply;
		msg.what = reply.getIOCtrlType();
		if (msg.what != -1) {
			if (reply.getIOCtrlType() != 2468) {
				activity.refreshUI(reply);
			} else {
				activity.handler.sendMessage(msg);
			}
		}
	}
}
