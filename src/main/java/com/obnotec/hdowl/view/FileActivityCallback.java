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
	public void onResult(IoCtrlReply message) {
		DebugLog.log(0, "HDFileActivity",
				"handleUNToolCallback() type = " + message.getIOCtrlType());
		Message mhandler = activity.handler.obtainMessage();
		mhandler.obj = message;
		mhandler.what = -1;
		switch (message.getIOCtrlType()) {
		}
		mhandler.what = message.getIOCtrlType();
		if (mhandler.what != -1) {
			if (message.getIOCtrlType() != 2468) {
				activity.refreshUI(message);
			} else {
				activity.handler.sendMessage(mhandler);
			}
		}
	}
}
