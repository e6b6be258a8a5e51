/*
 * Routes DeviceActivity's handler messages on the handler's thread. Code 7 drives the
 * device-search retry loop. Code 4 sends a queued IoCtrlMessage through UnToolClient. Code 2468
 * exits through AppState.exitApp. Any other code goes to the subclass's handleMessage.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.UnToolClient;

class ActivityHandler extends Handler {
	final DeviceActivity activity;
	
	ActivityHandler(DeviceActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (activity == null) {
			return;
		}
		DebugLog.log(0, "HDproActivity", "--- handleMessage() --- ");
		switch (msg.what) {
		// 搜索设备超时：超过10次则通知设备不存在，否则再次搜索
		case 7:
			// Each timeout adds one, and respSearchDevice resets the count to 0 on success.
			// Starting from 0, timeouts 1 to 10 search again and re-arm the 1 s timer; the 11th
			// posts message 6 and ends the loop.
			activity.searchRetries ++;
			if (activity.searchRetries > 10) {
				activity.handler.sendEmptyMessage(6);
			} else {
				UnToolClient.getInstance().searchDevice();
				activity.handler.sendEmptyMessageDelayed(7, 1000);
			}
			break;
		// 发送IOCtrl消息
		case 4:
			// obj is the request that DeviceActivity.sendIOCtrlRequest queued with what 4.
			UnToolClient.getInstance().sendIOCtrlMsg((IoCtrlMessage) msg.obj);
			break;
		case 2468:
			AppState.exitApp(activity);
			break;
		default:
			activity.handleMessage(msg);
			break;
		}
	}
}
