/*
 * Drives the camera's video stream through UnToolClient and a UNVideoViewHelper built on the given
 * layout, with state 0 idle, 1 preparing, 2 playing or 4 stopped. startVideoStream moves 0 or 4 to
 * 1, and stopVideoStream sets 4. VideoViewListener sets 2 when video shows and 0 when it ends. The
 * activity's handler runs the StateMonitor and carries the listener's messages 2568 and 9.
 */
package com.obnotec.hdowl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.UnToolClient;
import com.meltelin.un.tool.video.UNVideoViewHelper;

class VideoStreamController {
	final DeviceActivity activity;
	
	/**
	 * The activity's handler; StateMonitor runs on it and VideoViewListener posts to it.
	 */
	Handler handler;
	
	private UNVideoViewHelper videoView;
	
	private VideoViewListener videoListener;
	
	/**
	 * 视频流状态：0空闲，1准备，2播放，4停止
	 */
	int state;
	
	private Runnable stateChecker;
	
	public VideoStreamController(DeviceActivity activity, Context context, Handler handler, View vVideo) {
		this.activity = activity;
		state = 0;
		stateChecker = new StateMonitor(this);
		this.handler = handler;
		initVideo(context, vVideo);
	}
	
	private void initVideo(Context context, View vVideo) {
		// The cast requires the video view to be a RelativeLayout; any other view throws
		// ClassCastException.
		videoView = new UNVideoViewHelper(context, (RelativeLayout) vVideo);
		videoListener = new VideoViewListener(this);
		videoView.setVideoViewListener(videoListener);
		scheduleStateCheck();
	}
	
	
	/**
	 * 开始自动监视状态机状态
	 */
	final void scheduleStateCheck() {
		if (handler != null) {
			// Removing first keeps at most one checker pending, however often this is called.
			handler.removeCallbacks(stateChecker);
			handler.postDelayed(stateChecker, 500L);
		}
	}

	/**
	 * 停止自动监视状态机状态
	 */
	final void stopStateCheck() {
		if (handler != null) {
			DebugLog.log(0, "HDproActivity", "停止状态监视器！！！");
			handler.removeCallbacks(stateChecker);
		}
	}
	
	/**
	 * 开始摄像头视频流
	 */
	final synchronized void startVideoStream() {
		DebugLog.log(0, "HDproActivity",
				"********************startVideoStream()******************");
		// Starts only with a device selected and from idle or stopped, so calls made while
		// preparing or playing send nothing; the stream uses the device's current sid.
		if (AppState.currentDevice != null
				&& (state == 0 || state == 4)) {
			state = 1;
			DebugLog.log(1, "HDproActivity",
					">>>>>HDMediaPlayer:sendStartVideoStream");
			UnToolClient.getInstance().startVideoStream(videoView,
					AppState.currentDevice.getSid());
		}
	}
	
	/**
	 * 停止摄像头视频流
	 */
	final synchronized void stopVideoStream() {
		DebugLog.log(0, "HDproActivity",
				">>>>>>>>>>>>>>>>>>>>>>>stopVideoStream()<<<<<<<<<<<<<<<<<<<<");
		// Any state other than 4 is stopped, idle included.
		if (AppState.currentDevice != null && state != 4) {
			state = 4;
			DebugLog.log(1, "HDproActivity",
					"HDMediaPlayer:state = ON_STOP_STREAM");
			UnToolClient.getInstance().stopVideoStream(
					AppState.currentDevice.getSid());
		}
	}
	
	public int getState() {
		return state;
	}
	
	public void requestShotCut() {
		videoView.goShotCut();
	}
	
	public Bitmap getShotCut() {
		return videoView.getShotCut();
	}
}
