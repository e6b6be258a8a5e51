/*
 * UI handler for the local MP4 player: code 0 copies the media player's position into the seek bar
 * and both time labels, code 1 finishes, 13 shows the disconnect dialog, and 2567 or 13 enable the
 * orientation listener.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.meltelin.un.tool.util.AppState;

/**
 * Handler to handle some actions for HDPlayMp4Activity
 * 
 */
class PlayerHandler extends Handler {
	final HDPlayMp4Activity activity;
	PlayerHandler(HDPlayMp4Activity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {

		if (activity == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			if (activity.mediaPlayer != null) {
				activity.currentPosition = activity.mediaPlayer.getCurrentPosition();
			}
			activity.seekBar.setProgress(activity.currentPosition);
			// The position is in milliseconds while formatTime is given seconds; 65400 ms becomes
			// 65.
			String time = AppState.formatTime(activity.currentPosition / 1000);
			activity.leftTimeText.setText(time);
			activity.leftTimeText2.setText(time);
			
			// The refresh reposts itself once a second.
			activity.handler.sendEmptyMessageDelayed(0, 1000);
			break;
		case 1:
			activity.finish();
			break;
		case 2567:
			activity.enableOrientationListener();
			break;
		case 13:
			activity.showDisconnectDialog();
			activity.enableOrientationListener();
			break;
		default:
			break;
		}

	}
}
