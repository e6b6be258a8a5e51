/*
 * Forwards each CONNECTIVITY_ACTION broadcast, after a debug log line, as empty message 2560 to
 * the handler of the HDFileActivity it was built with; broadcasts with other actions are ignored.
 */
package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltelin.un.tool.util.DebugLog;

/**
 * Passes each connectivity change to the files screen's handler as message 2560.
 */
class DeviceNetReceiver extends BroadcastReceiver {
	final HDFileActivity activity;

	DeviceNetReceiver(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			DebugLog.log(0, "HDFileActivity", "CONNECTIVITY_CHANGE!");
			activity.handler.sendEmptyMessage(2560);
		}
	}
}
