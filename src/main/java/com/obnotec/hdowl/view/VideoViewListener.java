/*
 * Turns video view callbacks into controller state and handler messages. When video shows, it sets
 * state 2, posts 2568 and stops the state logger. When video ends, it sets state 0. A screenshot
 * callback posts 9, and pause is ignored.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.video.VideoViewCallback;

class VideoViewListener implements VideoViewCallback {
	final VideoStreamController owner;

	VideoViewListener(VideoStreamController controller) {
		owner = controller;
	}

	@Override
	public void onVideoShow() {
		DebugLog.log(1, "HDproActivity",
				"videoViewShow()");
		owner.state = 2;
		owner.handler.sendEmptyMessage(2568);
		DebugLog.log(1, "HDproActivity",
				"HDMediaPlayer:state = ON_START_STREAM");
		owner.stopStateCheck();
	}

	@Override
	public void onVideoEnd() {
		DebugLog.log(1, "HDproActivity",
				"videoViewEnd()");
		owner.state = 0;
		DebugLog.log(1, "HDproActivity",
				"HDMediaPlayer:state = ON_IDLE");
	}

	@Override
	public void onShotCut() {
		owner.handler.sendEmptyMessage(9);
	}

	@Override
	public void onVideoPause() {
	}
}
