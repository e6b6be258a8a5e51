/*
 * Sets up the player screen once the media is ready: seek bar range from the duration, the first
 * refresh tick, both pairs of time labels, then a seek to the stored position.
 */
package com.obnotec.hdowl.view;

import android.media.MediaPlayer;

import com.meltelin.un.tool.util.AppState;

/**
 * OnPreparedListener for HDPlayMp4Activity
 * 
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
	final HDPlayMp4Activity activity;

	PreparedListener(HDPlayMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		activity.seekBar.setMax(mp.getDuration());
		activity.handler.sendEmptyMessage(0);

		String time = AppState.formatTime(mp.getCurrentPosition() / 1000);
		activity.leftTimeText.setText(time);
		activity.leftTimeText2.setText(time);

		String rightTime = AppState.formatTime(mp.getDuration() / 1000);
		activity.rightTimeText.setText(rightTime);
		activity.rightTimeText2.setText(rightTime);
		// Resumes from the stored millisecond position rather than from the start.
		mp.seekTo(activity.currentPosition);
	}
}
