/*
 * Runs the device MP4 screen's UI work on the handler's thread, dispatching each message code to
 * activity methods. Code 0 is the per-second playback tick: it reposts itself after 1000 ms and
 * stops only when code 8 removes the pending ticks. Code 6 marks the stream as playing again, code
 * 4 sends the IoCtrlMessage carried in msg.obj, and code 11 seeks to msg.arg1.
 */
package com.obnotec.hdowl.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.UnToolClient;

/**
 * Handler to handle some actions for HDPlayDevMp4Activity
 * 
 */
class PlayDevMp4Handler extends Handler {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4Handler(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (activity == null) {
			return;
		}
		CharSequence str;
		switch (msg.what) {
		case 3:
			activity.handleRequestSuccess();
			break;
		case 1:
			activity.finish();
			break;
		case 9:
			String url = (String) msg.obj;
			activity.startPlayback(url);
			break;
		case 5:
			activity.startVideoAnim();
			break;
		case 6:
			activity.stopVideoAnim();
			activity.midBtn
					.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
			activity.disconnected = false;
			activity.seekBar.setEnabled(true);
			break;
		case 4:
			IoCtrlMessage mess = (IoCtrlMessage) msg.obj;
			UnToolClient.getInstance().sendIOCtrlMsg(mess);
			break;
		case 7:
			activity.stopVideoStream();
			break;
		case 0:
			// advance and display the played time
			activity.currentPosition++;
			// Clamps the counter so the text and seek bar never pass the end; with totalDuration
			// 30 and position 30, the next tick keeps 30 while still reposting.
			if (activity.currentPosition >= activity.totalDuration) {
				activity.currentPosition = activity.totalDuration;
			}
			str = AppState.formatTime(activity.currentPosition);
			activity.leftTimeText.setText(str);
			activity.seekBar.setProgress(activity.currentPosition);
			DebugLog.log(0, "HDPlayDevMp4Activity",
					"MP4_REFRESH_PRE_SEC currentPosition = "
							+ activity.currentPosition + " time Str = " + str);
			activity.handler.sendEmptyMessageDelayed(
					0, 1000);
			break;
		case 8:
			activity.midBtn
					.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
			// Progress and time reset only when a tick was still pending; if none was queued they
			// keep their last values.
			if (activity.handler.hasMessages(0)) {
				activity.handler.removeMessages(0);
				activity.seekBar.setProgress(0);
				activity.leftTimeText.setText(AppState.formatTime(0));
			}
			break;
		case 11:
			activity.seekVideo(msg.arg1);
			break;
		case 12:
			activity.stopPlayback();
			activity.startActivity(new Intent(activity, HDFileActivity.class));
			activity.finish();
			break;
		case 13:
			activity.showDisconnectDialog();
			break;
		case 2567:
			activity.enableOrientationListener();
			break;
		default:
			break;
		}
	}
}
