/*
 * Forwards playback events to the device MP4 handler: the first frame sends code 6 and starts the
 * one-second tick, code 0, after 1000 ms, and the end of the video sends code 8, which stops the
 * tick.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.video.VideoStateListener;

/**
 * Listener to handle play back state for HDPlayDevMP4Activity
 * 
 */
class PlayDevMp4VideoListener implements VideoStateListener {
	final HDPlayDevMp4Activity activity;

	PlayDevMp4VideoListener(HDPlayDevMp4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onFirstFrame() {
		DebugLog.log(0, "HDPlayDevMp4Activity", "第一帧返回 videoViewShow()");
		activity.handler
				.sendEmptyMessage(6);
		activity.handler
				.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoEnd() {
		DebugLog.log(0, "HDPlayDevMp4Activity", "videoViewEnd()");
		activity.handler.sendEmptyMessage(8);
	}

	@Override
	public void onVideoStopped() {
	}

}
