/*
 * Plays the local videos listed by FilesListManager one at a time on a SurfaceView, using a single
 * MediaPlayer and starting at the index passed in the launching intent. onCreate loads the list
 * and index, binds the views, registers the surface callback and prepares the player
 * synchronously. Playback itself starts from surfaceChanged, once a display surface exists. The
 * play, previous and next controls move playIndex through the list, skip entries flagged as
 * damaged, and reload the same player in place. Configuration changes switch between a portrait
 * layout with a 16:9 video strip and a full-screen landscape layout, while handleDeviceEvent and
 * the watcher and callback registered in onResume can raise a toast or a disconnect dialog.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.UnToolClient;

import java.io.IOException;
import java.util.List;

public class HDPlayMp4Activity extends Activity implements
		OnCompletionListener, OnErrorListener, OnInfoListener,
		OnPreparedListener, OnSeekCompleteListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "HDPlayMp4Activity";

	/**
	 * Both codes go to handler. stopPlayback(true) posts MSG_ID_DELAY_EXIT 500 ms later, and
	 * handleDeviceEvent posts MSG_ID_DISCONNECT.
	 */
	private static final int MSG_ID_DELAY_EXIT = 1;
	private static final int MSG_ID_DISCONNECT = 13;

	/** 序号大小：0 1 2 3 ... */
	private int playIndex = 0;

	private ImageButton leftButton, midButton, rightButton;

	/**
	 * resetPlayer writes the same formatted time into leftTimeText and leftTimeText2, so both show
	 * the same value after a reset.
	 */
	TextView leftTimeText, rightTimeText, leftTimeText2, rightTimeText2;

	private Button backButton;

	private TextView titleView;

	private RelativeLayout videoLayout, topTitleLayout, landscapeTimeLayout;

	private LinearLayout controlLayout;

	private ImageView frameImage;
	
	MediaPlayer mediaPlayer;

	SurfaceHolder surfaceHolder;

	private SurfaceView surfaceView;
	SeekBar seekBar;
	/**
	 * In the code shown here this is only written, and only as 0 by resetPlayer.
	 */
	int currentPosition;

	// 横竖屏参数
	private RelativeLayout.LayoutParams portraitParams;
	/**
	 * portraitParams is the video layout's own params object from the inflated layout, with its
	 * height changed. landscapeParams is built fresh in initViews.
	 */
	private RelativeLayout.LayoutParams landscapeParams;
	private RelativeLayout.LayoutParams portraitControlParams;
	private RelativeLayout.LayoutParams landscapeControlParams;

	/**
	 * Null means no listener is enabled. onStop and onDestroy disable it and set it back to null,
	 * so a later enableOrientationListener builds a new one.
	 */
	private OrientationEventListener orientationListener = null;
	MidConfirmDialog disconnectDialog;
	private SystemDialogWatcher deviceMonitor;
	/**
	 * Holds FileInfo entries read through a raw List and cast at each use. preparePlayer and
	 * resetPlayer set damaged flags on these entries, and startPlayback, playPrevious and playNext
	 * read them.
	 */
	private List playList;
	
	private View midHackView;
	/** Set when the user pauses, so that a new surface does not start playback again. */
	private boolean pausedByUser;

	/**
	 * Must run before initViews, which reads playList.get(playIndex) for the title. The index
	 * defaults to 0 when the extra is absent.
	 */
	private void loadIndex() {
		playIndex = getIntent().getExtras().getInt("param_index", 0);
		playList = FilesListManager.getInstance().getLocalVideos();
		DebugLog.log(0, TAG, " index =  " + playIndex);
	}

	/**
	 * Handed to UnToolClient in every onResume.
	 */
	private ResultCallback messageListener = new MessageListener(this);
	// 消息处理
	@SuppressLint("HandlerLeak")
	Handler handler = new PlayerHandler(this);

	/**
	 * Only the three listed type codes act, and any other reply is ignored. The disconnect codes
	 * post a message instead of opening the dialog here, so the handler performs that step.
	 */
	void handleDeviceEvent(IoCtrlReply response) {
		switch (response.getIOCtrlType()) {
		case 41051:
			TopToast.showToast(this, getResources().getString(R.string.tfcard_removed));
			break;
		case 41057:
		case 8196:
			handler.sendEmptyMessage(MSG_ID_DISCONNECT);
			break;
		}
	}

	/**
	 * After this, mediaPlayer is null, so every null-guarded method becomes a no-op until
	 * preparePlayer runs again. onDestroy passes false so that no delayed message is queued after
	 * it has cleared the handler.
	 */
	private void stopPlayback(boolean toExit) {
		DebugLog.log(0, TAG, "totalStopVideo()");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				pausePlayback();
			}
			// The player is reset before it is released, and then the field is cleared so that no
			// later call reaches a released player.
			mediaPlayer.reset();

			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (toExit) {
			handler.sendEmptyMessageDelayed(MSG_ID_DELAY_EXIT, 500);
		}
	}

	/** 获取界面控件 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.playmp4_mid_title);
		// This needs loadIndex to have set a valid playIndex for playList, or get throws.
		titleView.setText(((FileInfo) (playList.get(playIndex))).getFileName());

		videoLayout = (RelativeLayout) findViewById(R.id.playmp4_video);
		frameImage = (ImageView) this.findViewById(R.id.player_frame);
		portraitParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
		// Keeps a 16:9 strip across the full width. For example, a width of 1080 gives 1080*9/16 =
		// 607 with integer division.
		portraitParams.height = (AppState.screenWidth * 9 / 16);
		// A disabled view fires no click, so tapping the video does nothing in portrait.
		// onConfigurationChanged enables it for landscape.
		videoLayout.setEnabled(false);

		// In landscape the width is screenHeight. For example, 1920 gives a 1920 by 1080 box
		// centred in the parent.
		landscapeParams = new RelativeLayout.LayoutParams(AppState.screenHeight, AppState.screenHeight * 9 / 16);
		landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoLayout.setLayoutParams(portraitParams);
		frameImage.setLayoutParams(portraitParams);
		videoLayout.setOnClickListener(this);

		topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
		controlLayout = (LinearLayout) findViewById(R.id.playmp4_ctl);
		portraitControlParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
		landscapeControlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		landscapeControlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		leftTimeText = (TextView) findViewById(R.id.playmp4_ctl_left_text);
		leftTimeText2 = (TextView) findViewById(R.id.playmp4_ctl_left_text2);
		rightTimeText = (TextView) findViewById(R.id.playmp4_ctl_right_text);
		rightTimeText2 = (TextView) findViewById(R.id.playmp4_ctl_right_text2);
		
		
		midButton = (ImageButton) findViewById(R.id.playmp4_ctl_btn_mid_por);
		midButton.setOnClickListener(this);
		leftButton = (ImageButton) findViewById(R.id.playmp4_ctl_btn_left);
		leftButton.setOnClickListener(this);
		rightButton = (ImageButton) findViewById(R.id.playmp4_ctl_btn_right);
		rightButton.setOnClickListener(this);
		midHackView = findViewById(R.id.playmp4_ctlview_mid_hack);
		landscapeTimeLayout = (RelativeLayout)findViewById(R.id.playmp4_ctlview_lan_tm_rl);
		
	}

	/** 创建surfaceView */
	private void initSurface() {
		surfaceView = (SurfaceView) findViewById(R.id.playmp4_video_view);
		seekBar = (SeekBar) findViewById(R.id.playmp4_video_seekbar);
		// midButton already got this listener in initViews, so initSurface must run after
		// initViews or midButton is still null.
		midButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		surfaceHolder = surfaceView.getHolder();
		// The callbacks on this holder drive playback, because surfaceChanged attaches the display
		// and starts the player.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/** 初始化mediaPlayer */
	private void preparePlayer() {
		// Any previous player is released first, so the activity holds at most one.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);

		// 文件路径
		try {
			// If setting the source fails, the exception is only printed. prepare() below then
			// throws as well and marks the entry damaged, so it is never started.
			mediaPlayer.setDataSource(this, Uri.parse(((FileInfo) playList.get(playIndex)).getLocation()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 准备
		try {
			mediaPlayer.prepare();
			// Reached only after prepare succeeds, and it then replaces this activity as the
			// prepared listener. When prepare throws, this line is skipped.
			mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			((FileInfo) playList.get(playIndex)).setDamaged(true);
		}
	}

	/** 监听屏幕方向 */
	final void enableOrientationListener() {
		// This guard stops repeated calls from enabling a second listener.
		if (orientationListener == null) {
			orientationListener = new PlayMp4OrientationListener(this, this);
			orientationListener.enable();
		}
	}

	@SuppressLint("NewApi")
	private void showPortraitLayout() { /** 竖屏播放界面 */
		DebugLog.log(0, TAG, "changePortraitView");
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS undoes what showLandscapeLayout adds.
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		videoLayout.setLayoutParams(portraitParams);
		frameImage.setLayoutParams(portraitParams);
		topTitleLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		backButton.setBackground(getResources().getDrawable(R.drawable.main_top_back));
		// The portrait icon variant is chosen from the player's current state, so the button stays
		// correct across rotation.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			DebugLog.log(0, TAG, "changePortraitView isplaying -----!");
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
		} else {
			DebugLog.log(0, TAG, "changePortraitView isplaying not-----!");
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
		}
		leftTimeText.setVisibility(View.VISIBLE);
		rightTimeText.setVisibility(View.VISIBLE);
		landscapeTimeLayout.setVisibility(View.GONE);
		midHackView.setVisibility(View.VISIBLE);
		
		controlLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		// In portrait the control bar is always shown. Landscape hides it until the video is
		// tapped.
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.setLayoutParams(portraitControlParams);
		controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);

	}

	// 横屏播放界面
	@SuppressLint("NewApi")
	private void showLandscapeLayout() {
		DebugLog.log(0, TAG, "changeLanscapeView");
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		videoLayout.setLayoutParams(landscapeParams);
		frameImage.setLayoutParams(landscapeParams);
		topTitleLayout.setVisibility(View.GONE);
		titleView.setVisibility(View.GONE);
		backButton.setBackground(getResources().getDrawable(R.drawable.mp4_back_selector));
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			DebugLog.log(0, TAG, "changeLanscapeView isplaying -----!");
			midButton.setBackgroundResource(R.drawable.playmp4_lan_midbtn_1_selector);
		} else {
			DebugLog.log(0, TAG, "changeLanscapeView isplaying not -----!");
			midButton.setBackgroundResource(R.drawable.playmp4_lan_midbtn_0_selector);
		}
		leftTimeText.setVisibility(View.GONE);
		rightTimeText.setVisibility(View.GONE);
		landscapeTimeLayout.setVisibility(View.VISIBLE);
		midHackView.setVisibility(View.GONE);
		
		controlLayout.setBackgroundColor(getResources().getColor(R.color.main_lan_view_tips_bg_black));
		// It starts hidden in landscape, and the tap handler for the video, enabled only in
		// landscape, toggles it.
		controlLayout.setVisibility(View.GONE);
		controlLayout.setLayoutParams(landscapeControlParams);
		controlLayout.setGravity(Gravity.CENTER);
	}

	/** 将进度条显示时间和播放状态重置 */
	private void resetPlayer() {
		DebugLog.log(0, TAG, "resetPlayer()");
		if (mediaPlayer != null) {
			// This is a programmatic change, so onProgressChanged gets fromUser false and does not
			// seek.
			seekBar.setProgress(0);
			currentPosition = 0;
			leftTimeText.setText(AppState.formatTime(currentPosition));
			leftTimeText2.setText(AppState.formatTime(currentPosition));
			titleView.setText(((FileInfo) playList.get(playIndex)).getFileName());
			// The icon is always set to the portrait paused variant here, whatever the current
			// orientation.
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// reset returns the player to the idle state, so the same instance can take a new data
			// source without preparePlayer creating another.
			mediaPlayer.reset();

			try {
				// If either call throws one of the four caught exceptions, the entry is marked
				// damaged, and startPlayback then shows the damage toast instead of starting it.
				mediaPlayer.setDataSource(this, Uri.parse(((FileInfo) playList.get(playIndex)).getLocation()));
				mediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				((FileInfo) playList.get(playIndex)).setDamaged(true);
			} catch (SecurityException e) {
				e.printStackTrace();
				((FileInfo) playList.get(playIndex)).setDamaged(true);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				((FileInfo) playList.get(playIndex)).setDamaged(true);
			} catch (IOException e) {
				e.printStackTrace();
				((FileInfo) playList.get(playIndex)).setDamaged(true);
			}
		}
	}

	// 暂停
	private void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	// 开始
	private void startPlayback() {
		if (mediaPlayer == null)
			return;

		// An entry whose isDamaged() is true is never started: the toast is shown and the still
		// frame is kept visible over the surface instead. Only a started player switches the button
		// to the playing icon.
		if (((FileInfo) (playList.get(playIndex))).isDamaged()) {
			TopToast.showToast(this, getResources().getString(R.string.file_damage));
			frameImage.setVisibility(View.VISIBLE);
		} else {
			frameImage.setVisibility(View.GONE);
			mediaPlayer.start();
			midButton.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
		}
		// This is cleared even when a damaged entry was not started, so the next surfaceChanged
		// calls startPlayback again and repeats the toast.
		pausedByUser = false;
	}

	private void togglePlayPause() {
		if (mediaPlayer == null)
			return;
		DebugLog.log(0, TAG, "midBtnOpt() isPlaying = " + mediaPlayer.isPlaying());
		// The orientation decides which icon variant, landscape or portrait, the button gets
		// below.
		boolean landscape = getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE;
		if (mediaPlayer.isPlaying()) {
			// Only the playing state is checked here; startPlayback() may still leave the player
			// paused, for example when the entry is marked as damaged.
			pausePlayback();
			pausedByUser = true;
			midButton.setBackgroundResource(landscape ? R.drawable.playmp4_lan_midbtn_0_selector
					: R.drawable.playmp4_por_midbtn_0_selector);
		} else {
			startPlayback();
			// The playing icon is set only if the player actually started, so a damaged entry
			// keeps the paused icon.
			if (mediaPlayer.isPlaying())
				midButton.setBackgroundResource(landscape ? R.drawable.playmp4_lan_midbtn_1_selector
						: R.drawable.playmp4_por_midbtn_1_selector);
		}
	}
	
	private void playPrevious() {
		// 上一个
		int i;
		// Walks backwards past every entry whose isDamaged() is true. It stops at the first entry
		// that is not damaged, or at -1 when none remains before playIndex.
		for (i = playIndex - 1; i >= 0 && ((FileInfo) (playList.get(i))).isDamaged(); i--) {
		}
		// For example, with playIndex 3, entries 2 and 1 damaged and entry 0 fine, i stops at 0
		// and entry 0 plays. If entry 0 is damaged too, i reaches -1, the toast is shown and
		// playIndex is unchanged.
		if (i < 0) {
			TopToast.showToast(this, getResources().getString(R.string.playmp4_over_index));
		} else {
			playIndex = i;
			// playIndex must be updated before resetPlayer, because resetPlayer loads the title
			// and source from it.
			resetPlayer();
			startPlayback();
		}
	}
	
	private void playNext() {
		// 下一个
		int playListSize = playList.size();
		int i;
		// This mirrors playPrevious(). It skips damaged entries forwards and ends at playListSize
		// when none is left, so it never reads past the end of the list.
		for (i = playIndex + 1; i < playListSize && ((FileInfo) (playList.get(i))).isDamaged(); i++) {
		}
		// For example, with size 5, playIndex 3 and entry 4 damaged, i reaches 5, so the toast is
		// shown and playIndex stays 3.
		if (i >= playListSize) {
			TopToast.showToast(this, getResources().getString(R.string.playmp4_over_index));
		} else {
			playIndex = i;
			resetPlayer();
			startPlayback();
		}
	}

	private void startDeviceMonitor() {
		// Any earlier watcher is unregistered, so repeated onResume calls do not stack
		// registrations.
		if (deviceMonitor != null) {
			deviceMonitor.unregister();
		}
		deviceMonitor = new SystemDialogWatcher(this);
		deviceMonitor.setListener(new PlayMp4HomeKeyListener(this));
		deviceMonitor.register();
	}

	final void showDisconnectDialog() {
		// The dialog is built once and reused. While it is showing, further disconnect messages
		// return here, so only one dialog appears.
		if (disconnectDialog == null) {
			disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
		} else if (disconnectDialog.isShowing()) {
			return;
		}
		disconnectDialog.show();
		// The content, non-cancelable flag and confirm listener are applied after show on every
		// call.
		disconnectDialog.setContent(getResources().getString(R.string.device_disconnect));
		disconnectDialog.setCancelable(false);
		disconnectDialog.setConfirmListener(new PlayMp4DisconnectListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			stopPlayback(true);
			break;
		case R.id.playmp4_video:
			// Each bar toggles on its own visibility. In landscape both start GONE, so the first
			// tap shows both with the push-in animations.
			if (View.GONE == topTitleLayout.getVisibility()) {			// 显示UI
				topTitleLayout.setVisibility(View.VISIBLE);
				topTitleLayout
						.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_in));
			} else {
				topTitleLayout.setVisibility(View.GONE);
				topTitleLayout
						.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_top_out));
			}
			
			if (View.GONE == controlLayout.getVisibility()) {
				controlLayout.setVisibility(View.VISIBLE);
				controlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
			} else {
				controlLayout.setVisibility(View.GONE);
				controlLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
			}
			break;
		case R.id.playmp4_ctl_btn_mid_por:
			togglePlayPause();
			break;
		case R.id.playmp4_ctl_btn_left:
			playPrevious();
			break;
		case R.id.playmp4_ctl_btn_right:
			playNext();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// This removes any pending handler messages whose what is 0.
		handler.removeMessages(0);
		// Completion reloads the same entry at position 0 with the paused icon, and does not
		// advance to the next entry.
		resetPlayer();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion after an error, so an error also
		// ends in resetPlayer.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}


	/**
	 * Every surface change reattaches the display and calls startPlayback(), so each such change
	 * resumes playback unless the user paused it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		DebugLog.log(0, TAG, "surfaceChanged()");
		if(mediaPlayer != null)
		{
			// The display is attached here, and not in surfaceCreated, because the player was
			// prepared in onCreate before any surface existed.
			mediaPlayer.setDisplay(surfaceHolder);
		}
		if (!pausedByUser)
			startPlayback();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TopToast.hideTopToast();
		// Any top toast is hidden first. Landscape enables taps on the video to toggle the bars,
		// and portrait disables them again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			showLandscapeLayout();
			videoLayout.setEnabled(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitLayout();
			videoLayout.setEnabled(false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		// Keeps the screen on for as long as this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadIndex();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_playmp4_new);
		initViews();
		initSurface();
		// preparePlayer runs last because it needs playList and playIndex. Playback begins later,
		// in surfaceChanged.
		preparePlayer();
		
	}
	
	protected void onDestroy() {
		// Pending messages are removed first, so that no queued message runs against this activity
		// once it is destroyed.
		handler.removeCallbacksAndMessages(null);
		stopPlayback(false);
		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			// The field is cleared after dismissing, so no later call reuses a dialog from the
			// destroyed activity.
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * Back is consumed: it stops playback and exits after the delay. Other keys, such as the
	 * volume keys, are left to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			stopPlayback(true);
			break;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}



	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (mediaPlayer != null) {
				// The progress value goes straight to seekTo, which takes milliseconds. Only user
				// drags seek, because resetPlayer's setProgress(0) arrives with fromUser false.
				mediaPlayer.seekTo(progress);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppState.setScreenOrientation(1);
		// This re-registers the watcher that onStop unregistered, and startDeviceMonitor drops any
		// previous one first.
		startDeviceMonitor();
		UnToolClient.getInstance().setResultCallback(messageListener);
		handler.sendEmptyMessageDelayed(2567, 100);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The player is only paused and kept. pausedByUser is not set here, so a later
		// surfaceChanged resumes playback.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			pausePlayback();
		}
		deviceMonitor.unregister();
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	

}
