/*
 * Plays video files stored on a connected device, one entry of the device video list at a time, by
 * sending playback commands over an I/O-control channel and acting on the device's replies. Button
 * taps, seek-bar releases and the Back key become IoCtrlMessage objects, which are posted to the
 * handler as what-4 messages rather than sent from the caller. Replies come back into
 * handleIOCtrlMsg. The flags playing, paused, requestPending and disconnected, with fileIndex,
 * totalDuration, currentPosition and seekPosition, are shared between these paths and the
 * package-level helper classes that receive this activity. onCreate must build the views, read the
 * list and create the video helper before the first startPlayback, since that call reads playList,
 * titleText and videoFrame.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.MessagePacket;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.TripleIntInfo;
import com.meltelin.un.tool.util.UnToolClient;
import com.meltelin.un.tool.video.UNVideoViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 播放设备Mp4文件的界面
 */
public class HDPlayDevMp4Activity extends Activity implements OnClickListener, OnSeekBarChangeListener
{
	private static final String				TAG								= "HDPlayDevMp4Activity";

	private RelativeLayout					videoContainer;
	private ImageView						videoFrame;
	/**
	 * Taken from the container's XML layout and given a 16:9 height in initViews. The same object
	 * is also set on videoFrame and loadingBg, so setPortraitView can restore the portrait box by
	 * reusing it.
	 */
	private RelativeLayout.LayoutParams		portraitParams;
	private RelativeLayout.LayoutParams		portraitCtlParams;
	/**
	 * Built in initViews as a centred 16:9 box sized from the screen height. It is applied only by
	 * setLandscapeView.
	 */
	private RelativeLayout.LayoutParams		landscapeParams;
	private RelativeLayout.LayoutParams		landscapeCtlParams;
	private RelativeLayout					topTitleLayout;
	private LinearLayout					controlLayout;
	TextView								leftTimeText;
	SeekBar									seekBar;
	private TextView						totalTimeText;
	private ImageButton						leftBtn;
	ImageButton								midBtn;
	private ImageButton						rightBtn;
	private LinearLayout					loadingBg;
	private ImageView						loadingImage;
	private AnimationDrawable				loadingAnim;
	private TextView						titleText;
	private Button							backButton;
	private View							midHackView;

	private PlayDevMp4VideoListener		videoListener;
	UNVideoViewHelper						videoHelper;

	/**
	 * Raw list of FileInfo entries, cast on every read. fileIndex is always used as an index into
	 * it.
	 */
	private List							playList;
	private int								fileIndex						= 0;
	/**
	 * Set true when a start or seek request is sent. A type-1 reply is acted on only while it is
	 * true, and that reply clears it.
	 */
	private boolean							requestPending					= false;
	/**
	 * Becomes true only on the first successful start reply and false on a successful end reply
	 * (sub-type 5). It decides whether the middle button pauses or restarts, and whether
	 * stopPlayback does anything.
	 */
	boolean									playing							= false;
	private boolean							paused							= false;
	/**
	 * Once handleRequestSuccess sets this, onClick ignores every tap on the screen.
	 */
	boolean									disconnected					= false;
	MidConfirmDialog						disconnectDialog				= null;

	/**
	 * Registered with UnToolClient on every onResume, so replies reach this screen whenever it is
	 * in front.
	 */
	private ResultCallback					resultCallback					= new PlayDevMp4Callback(this);
	@SuppressLint("HandlerLeak")
	Handler									handler							= new PlayDevMp4Handler(this);

	private SystemDialogWatcher				connectionHelper;
	private OrientationEventListener		orientationListener;

	/**
	 * Package-private so the helper classes can read it. totalDuration is -1 from a start request
	 * until the start reply supplies the real length.
	 */
	int					currentPosition;
	int					totalDuration;
	/**
	 * The seek-bar progress at the last release. It is copied into currentPosition only after the
	 * device confirms the seek.
	 */
	private int							seekPosition;

	@Override
	public void onClick(View v)
	{
		if (disconnected) return;

		switch (v.getId())
		{
			case R.id.back_btn:
				stopPlayback();
				finish();
				break;
			case R.id.playmp4_video:
				// A tap on the video toggles the title bar and the control bar separately, each
				// with its own slide animation. The container is enabled only in landscape, so in
				// portrait these taps do not arrive.
				if (View.GONE == topTitleLayout.getVisibility())
				{
					topTitleLayout.setVisibility(View.VISIBLE);
					topTitleLayout.startAnimation(AnimationUtils.loadAnimation(HDPlayDevMp4Activity.this, R.anim.push_top_in));
				}
				else
				{
					topTitleLayout.setVisibility(View.GONE);
					topTitleLayout.startAnimation(AnimationUtils.loadAnimation(HDPlayDevMp4Activity.this, R.anim.push_top_out));
				}

				if (View.GONE == controlLayout.getVisibility())
				{
					controlLayout.setVisibility(View.VISIBLE);
					controlLayout.startAnimation(AnimationUtils.loadAnimation(HDPlayDevMp4Activity.this, R.anim.push_bottom_in));
				}
				else
				{
					controlLayout.setVisibility(View.GONE);
					controlLayout.startAnimation(AnimationUtils.loadAnimation(HDPlayDevMp4Activity.this, R.anim.push_bottom_out));
					break;
				}
				break;
			case R.id.playmp4_ctl_btn_left:
				playPrevious();
				break;
			// Both middle-button ids lead to the same toggle. Only the portrait id is given a
			// listener in the shown setup.
			case R.id.playmp4_ctl_btn_mid_por:
			case R.id.playmp4_ctl_btn_mid_lan:
				toggleMidButton();
				break;
			case R.id.playmp4_ctl_btn_right:
				playNext();
				break;
			default:
				break;
		}
	}

	/**
	 * Back is consumed: it stops playback and closes the screen. Other keys, such as the volume
	 * keys, are left to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				stopPlayback();
				finish();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		// Returning true marks Back as handled, so the default handling is skipped.
		return true;
	}

	/**
	 * Left empty, so the time label changes only when the thumb is released, not while it is
	 * dragged.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		DebugLog.log(0, TAG, "onStopTrackingTouch() ----------- ");
		String str = AppState.formatTime(seekBar.getProgress());
		leftTimeText.setText(str);

		// Pending what-0 messages are removed so a scheduled update cannot move the label before
		// the seek is confirmed. A successful seek reply schedules them again after 1000 ms unless
		// paused.
		if (handler.hasMessages(0))
		{
			handler.removeMessages(0);
		}

		seekPosition = seekBar.getProgress();
		// Posts what 11 with the target in arg1. The seek bar's max is the duration from the start
		// reply, so progress is in the same units the device reports.
		Message message = handler.obtainMessage();
		message.what = 11;
		message.arg1 = seekPosition;

		handler.sendMessage(message);

		DebugLog.log(0, TAG, "onProgressChanged() seekPostion = " + seekPosition);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The toast is hidden before the layout switch. Only the landscape branch enables the
		// container, which turns tap-to-toggle on.
		TopToast.hideTopToast();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setLandscapeView();
			videoContainer.setEnabled(true);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setPortraitView();
			videoContainer.setEnabled(false);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with removeActivity at the end of onDestroy.
		ActivityStack.getInstance().pushActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_hsplaydevmp4);

		// Order matters: initData sets fileIndex and playList, initSeekBar needs midBtn from
		// initViews, and initVideo needs videoContainer.
		initViews();
		initData();
		initSeekBar();
		initVideo();
		// fileIndex comes from the intent extra and must be a valid index into the list, or get
		// throws.
		startPlayback(((FileInfo) playList.get(fileIndex)).getLocation());
	}

	@Override
	protected void onDestroy()
	{
		// Drops every queued message, including a delayed what-9 start and what-0 updates, so none
		// of them run after the activity is gone.
		handler.removeCallbacksAndMessages(null);

		// The dialog is dismissed here so it is not left attached to a destroyed window.
		if (disconnectDialog != null && disconnectDialog.isShowing())
		{
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}

		if (orientationListener != null)
		{
			orientationListener.disable();
			orientationListener = null;
		}

		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppState.setScreenState(1);
		// A new watcher replaces any earlier one. onStop unregisters it, so it is active only
		// between resume and stop.
		connect();
		UnToolClient.getInstance().setResultCallback(resultCallback);
		// What 2567 is posted 100 ms after resume.
		handler.sendEmptyMessageDelayed(2567, 100L);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// connectionHelper is created in onResume, which always runs before onStop.
		connectionHelper.unregister();

		if (orientationListener != null)
		{
			orientationListener.disable();
			orientationListener = null;
		}
	}

	private void initViews()
	{
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.playmp4_mid_title);

		videoContainer = (RelativeLayout) findViewById(R.id.playmp4_video);
		videoFrame = (ImageView) findViewById(R.id.player_frame);
		portraitParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
		// A 16:9 box as wide as the screen. For example, a screenWidth of 1080 gives 1080 * 9 / 16
		// = 607 after integer division.
		portraitParams.height = AppState.screenWidth * 9 / 16;
		videoContainer.setEnabled(false);

		// In landscape the box is screenHeight wide, since the screen dimensions swap. For
		// example, screenHeight 1920 gives a height of 1920 * 9 / 16 = 1080, centred in the parent.
		landscapeParams = new RelativeLayout.LayoutParams(AppState.screenHeight, AppState.screenHeight * 9 / 16);
		landscapeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoContainer.setLayoutParams(portraitParams);
		videoFrame.setLayoutParams(portraitParams);
		videoContainer.setOnClickListener(this);

		topTitleLayout = (RelativeLayout) findViewById(R.id.top_title);
		controlLayout = (LinearLayout) findViewById(R.id.playmp4_ctl);
		// Kept so setPortraitView can put back the XML layout of the control bar after landscape
		// replaced it.
		portraitCtlParams = (RelativeLayout.LayoutParams) controlLayout.getLayoutParams();
		landscapeCtlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		landscapeCtlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		leftTimeText = (TextView) findViewById(R.id.playmp4_ctl_left_text);
		totalTimeText = (TextView) findViewById(R.id.playmp4_ctl_right_text);
		midBtn = (ImageButton) findViewById(R.id.playmp4_ctl_btn_mid_por);
		midBtn.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.playmp4_ctl_btn_left);
		leftBtn.setOnClickListener(this);
		rightBtn = (ImageButton) findViewById(R.id.playmp4_ctl_btn_right);
		rightBtn.setOnClickListener(this);
		midHackView = findViewById(R.id.playmp4_ctlview_mid_hack);

		loadingBg = (LinearLayout) findViewById(R.id.video_loading_bg);
		// The loading background shares portraitParams and is not changed in landscape.
		loadingBg.setLayoutParams(portraitParams);
		loadingImage = (ImageView) findViewById(R.id.video_parentview_loading_img);
	}

	private void initSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.playmp4_video_seekbar);
		midBtn.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	private void initData()
	{
		// Requires the intent to carry extras. A missing "param_index" key falls back to the first
		// entry.
		fileIndex = getIntent().getExtras().getInt("param_index", 0);
		playList = FilesListManager.getInstance().getDevVideos();
		DebugLog.log(0, TAG, " index =  " + fileIndex);
	}

	private void initVideo()
	{
		DebugLog.log(3, TAG, "initVideo()");
		// The helper is bound to the container, and its listener receives this activity.
		videoHelper = new UNVideoViewHelper(this, videoContainer);
		videoListener = new PlayDevMp4VideoListener(this);
		videoHelper.setVideoViewListener(videoListener);
	}

	@SuppressLint("NewApi")
	private void setPortraitView()
	{
		DebugLog.log(0, TAG, "changePortraitView");

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// FLAG_FULLSCREEN is cleared by masking the window attributes, then applied with
		// setAttributes.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		videoContainer.setLayoutParams(portraitParams);
		videoFrame.setLayoutParams(portraitParams);
		topTitleLayout.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		// View.setBackground needs API 16, which is why NewApi is suppressed on this method.
		backButton.setBackground(getResources().getDrawable(R.drawable.main_top_back));
		leftTimeText.setVisibility(View.VISIBLE);
		totalTimeText.setVisibility(View.VISIBLE);
		midHackView.setVisibility(View.VISIBLE);

		controlLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		controlLayout.setVisibility(View.VISIBLE);
		controlLayout.setLayoutParams(portraitCtlParams);
		controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@SuppressLint("NewApi")
	private void setLandscapeView()
	{
		DebugLog.log(0, TAG, "changeLanscapeView");

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// The portrait steps in reverse: fullscreen is set and layout limits are removed.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		videoContainer.setLayoutParams(landscapeParams);
		videoFrame.setLayoutParams(landscapeParams);
		topTitleLayout.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		backButton.setBackground(getResources().getDrawable(R.drawable.mp4_back_selector));
		midHackView.setVisibility(View.GONE);

		controlLayout.setBackgroundColor(getResources().getColor(R.color.main_lan_view_tips_bg_black));
		// In landscape the control bar starts hidden and appears only when the video is tapped.
		controlLayout.setVisibility(View.GONE);
		controlLayout.setLayoutParams(landscapeCtlParams);
		controlLayout.setGravity(Gravity.CENTER);
	}

	private void toggleMidButton()
	{
		DebugLog.log(0, TAG, "midBtnOpt()");
		int type;
		// While playing, sub-command 3 pauses and 4 resumes. The flag and the icon flip before the
		// device replies. For example, playing true and paused false sends 3, sets paused true and
		// shows the _0 icon. A type-3 reply then stops the progress updates, and a type-4 reply
		// restarts them.
		if (playing)
		{
			if (paused)
			{
				type = 4;
				paused = false;
				midBtn.setBackgroundResource(R.drawable.playmp4_por_midbtn_1_selector);
			}
			else
			{
				type = 3;
				paused = true;
				midBtn.setBackgroundResource(R.drawable.playmp4_por_midbtn_0_selector);
			}
			// Pause and resume carry only a header with the sub-command, on command 40999 for the
			// current device's sid.
			sendIOCtrlMsg(new IoCtrlMessage(AppState.currentDevice.getSid(), 40999,
					MessagePacket.packHeader(type), MessagePacket.getPacketSize()));
		}
		else
		{
			// When nothing is playing, the middle button restarts the current entry.
			startPlayback(((FileInfo) playList.get(fileIndex)).getLocation());
		}
	}

	private void playPrevious()
	{
		int size = playList.size();
		int prev = fileIndex - 1;
		DebugLog.log(0, TAG, "leftBtnOpt():size=" + size + " index=" + fileIndex + " next=" + prev);
		// Scans backwards, skipping entries with a null location. For example, with fileIndex 3,
		// entry 2 null and entry 1 set, prev becomes 1. If none is found, a toast is shown and
		// fileIndex is unchanged.
		for (; prev >= 0; prev--)
		{
			if (null != ((FileInfo) playList.get(prev)).getLocation())
			{
				break;
			}
		}
		if (prev < 0)
		{
			TopToast.showToast(HDPlayDevMp4Activity.this, getResources().getString(R.string.playmp4_over_index));
		}
		else
		{
			fileIndex = prev;
			// The current stream is stopped first. The next start is posted as what 9 with the
			// path in obj, 1000 ms later.
			stopPlayback();
			Message msg = handler.obtainMessage();
			msg.obj = ((FileInfo) playList.get(fileIndex)).getLocation();
			msg.what = 9;
			handler.sendMessageDelayed(msg, 1000L);
		}
	}

	private void playNext()
	{
		int size = playList.size();
		int next = fileIndex + 1;
		DebugLog.log(0, TAG, "rightBtnOpt():size=" + size + " index=" + fileIndex + " next=" + next);
		// Same scan as playPrevious but forwards. next reaching size means no later playable entry
		// exists.
		for (; next < size; next++)
		{
			if (null != ((FileInfo) playList.get(next)).getLocation())
			{
				break;
			}
		}
		if (next >= size)
		{
			TopToast.showToast(HDPlayDevMp4Activity.this, getResources().getString(R.string.playmp4_over_index));
		}
		else
		{
			fileIndex = next;
			stopPlayback();
			Message msg = handler.obtainMessage();
			msg.obj = ((FileInfo) playList.get(fileIndex)).getLocation();
			msg.what = 9;
			handler.sendMessageDelayed(msg, 1000L);
		}
	}

	void startPlayback(String path)
	{
		DebugLog.log(0, TAG, "startPlayback() path = " + path);

		// With no current device, nothing is shown or sent.
		if (AppState.currentDevice == null) return;

		// A damaged entry is not played. The static frame is shown and no start
		// request is sent, so playing stays false.
		if (((FileInfo) playList.get(fileIndex)).isDamaged())
		{
			TopToast.showToast(this, getResources().getString(R.string.file_damage));
			videoFrame.setVisibility(View.VISIBLE);
		}
		else
		{
			videoFrame.setVisibility(View.GONE);
			// The duration and position are reset before the reply arrives, so values from the
			// earlier file do not linger.
			this.totalDuration = -1;
			this.currentPosition = 0;
			handler.sendEmptyMessage(5);
			titleText.setText(((FileInfo) playList.get(fileIndex)).getFileName());

			// 发送开始播放消息
			byte[] pathBuf = null;
			try
			{
				// UTF-8 is a charset every Java platform must support, so the catch is not
				// expected to run. If it did, pathBuf would stay null.
				pathBuf = path.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				DebugLog.log(3, TAG, "----- path 2 byte error!");
				e.printStackTrace();
			}
			// Start is sub-command 1 with position 0. Seek (seekVideo) is sub-command 2 with the
			// target position. Both go on command 40999 with the path as UTF-8 bytes.
			IoCtrlMessage ioCtrlMsg = new IoCtrlMessage(AppState.currentDevice.getSid(), 40999,
					MessagePacket.packMessage(1, 0, pathBuf), MessagePacket.getPacketSize());
			// Marks the start as outstanding, so only its type-1 reply updates the duration and
			// the playing flag.
			requestPending = true;
			sendIOCtrlMsg(ioCtrlMsg);
		}
	}

	void seekVideo(int position)
	{
		DebugLog.log(0, TAG, "seekVideo() currentPosition = " + position);
		// Reads AppState.currentDevice without a check, so a device must be set before a seek.
		String path = ((FileInfo) playList.get(fileIndex)).getLocation();
		byte[] pathBuf = null;
		try
		{
			pathBuf = path.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			DebugLog.log(3, TAG, "----- path 2 byte error!");
			e.printStackTrace();
		}
		IoCtrlMessage ioCtrlMsg = new IoCtrlMessage(AppState.currentDevice.getSid(), 40999,
				MessagePacket.packMessage(2, position, pathBuf), MessagePacket.getPacketSize());
		requestPending = true;
		sendIOCtrlMsg(ioCtrlMsg);
	}

	private void sendIOCtrlMsg(IoCtrlMessage ioCtrlmsg)
	{
		DebugLog.log(0, TAG, "sendIOCtrlMsgToDevs()");

		// A null message is only logged and dropped.
		if (ioCtrlmsg == null)
		{
			DebugLog.log(3, TAG, "sendIOCtrlMsgToDevs() error msg == null");
		}
		else
		{
			DebugLog.log(0, TAG, "sendIOCtrlMsgToDevs() type = " + ioCtrlmsg.getType());
			Message msg = handler.obtainMessage();
			msg.obj = ioCtrlmsg;
			// Posted as what 4, so the send happens from the handler's message loop rather than
			// directly in the caller.
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	private void connect()
	{
		if (connectionHelper != null)
		{
			connectionHelper.unregister();
		}
		connectionHelper = new SystemDialogWatcher(this);
		connectionHelper.setListener(new PlayDevMp4HomeKeyListener(this));
		connectionHelper.register();
	}

	void handleIOCtrlMsg(IoCtrlReply ioCtrlReply)
	{
		TripleIntInfo intInfo;
		int ioctrlType;
		switch (ioCtrlReply.getIOCtrlType())
		{
			// Reply types 8196 and 41057 both post what 13.
			case 8196:
			case 41057:
				handler.sendEmptyMessage(13);
				break;
			case 41000:
				// From the reply data, first is read as the sub-command, second as its result and
				// third as a time. A positive result falls through every branch with no effect.
				intInfo = new TripleIntInfo(ioCtrlReply.getData());
				DebugLog.log(3, TAG, "NAT_CMD_REQUEST_FILE_RESP --------- return :" + intInfo.second);
				ioctrlType = intInfo.first;
				int result = intInfo.second;
				DebugLog.log(0, TAG, "NAT_CMD_REQUEST_FILE_RESP type = " + ioctrlType + " result = " + result + " time = " + intInfo.third);
				switch (ioctrlType)
				{
					case 1:
						if (requestPending)
						{
							requestPending = false;
							if (result == 0)
							{
								// The !playing guard means a repeated success reply does not reset
								// the seek bar. For example, a third of 125 sets the seek bar max
								// to 125 and the total label to formatTime(125).
								if (!playing)
								{
									handler.sendEmptyMessage(3);
									playing = true;
									totalDuration = intInfo.third;
									seekBar.setMax(totalDuration);
									String str = AppState.formatTime(totalDuration);
									totalTimeText.setText(str);
									DebugLog.log(0, TAG, "NAT_CMD_REQUEST_FILE_RESP time = " + totalDuration);
								}
							}
							else if (result < 0)
							{
								DebugLog.log(3, TAG, "回放文件出问题   NAT_CMD_REQUEST_FILE_RESP");
							}
						}
						break;
					case 3:
						if (result == 0)
						{
							DebugLog.log(0, TAG, "pause success!");
							stopProgressUpdates();
						}
						else if (result < 0)
						{
							DebugLog.log(3, TAG, "pause error!");
						}
						break;
					case 2:
						if (result < 0)
						{
							DebugLog.log(3, TAG, "seek error!");
						}
						else if (result == 0)
						{
							DebugLog.log(0, TAG, "seek success!!!!");
							// currentPosition moves to the target only on a confirmed seek.
							// Progress updates restart only if playback is not paused.
							currentPosition = seekPosition;
							if (!paused)
							{
								handler.sendEmptyMessageDelayed(0, 1000L);
							}
						}
						break;
					case 6:
						DebugLog.log(0, TAG, "stop video stream return------");
						break;
					case 4:
						if (result == 0)
						{
							DebugLog.log(0, TAG, "continue success!");
							resumeProgressUpdates();
						}
						else if (result < 0)
						{
							DebugLog.log(3, TAG, "continue error!");
						}
						break;
					// On a successful end, playing is cleared and what 7 is posted, so the next
					// middle-button tap restarts the file.
					case 5:
						if (result == 0)
						{
							DebugLog.log(0, TAG, "play end and success!");
							playing = false;
							DebugLog.log(0, TAG, "回放结束......!");
							handler.sendEmptyMessage(7);
						}
						else if (result < 0)
						{
							DebugLog.log(3, TAG, "play error!");
						}
						break;
					default:
						break;
				}
				break;
			case 41051:
				// Shows the tfcard_removed message, then posts what 12 one second later.
				TopToast.showToast(this, getResources().getString(R.string.tfcard_removed));
				handler.sendEmptyMessageDelayed(12, 1000L);
				break;
			default:
				break;
		}
	}

	private void stopProgressUpdates()
	{
		// Removing the what-0 messages stops the progress updates.
		if (handler.hasMessages(0))
		{
			handler.removeMessages(0);
		}
	}

	private void resumeProgressUpdates()
	{
		handler.sendEmptyMessageDelayed(0, 1000L);
	}

	final void stopPlayback()
	{
		DebugLog.log(0, TAG, "stopPlayback()");
		// Does nothing unless playing. The stop work runs on a new thread, and playing is not
		// cleared here.
		if (playing)
		{
			new Thread(new PlayDevMp4StopPlaybackRunnable(this)).start();
		}
	}

	final void handleRequestSuccess()
	{
		DebugLog.log(3, TAG, "handleRequestSuccess()");
		// Sets disconnected and disables the seek bar before the stream runnable starts, so taps
		// and seeks are ignored from then on.
		disconnected = true;
		seekBar.setEnabled(false);
		new Thread(new PlayDevMp4StartStreamRunnable(this)).start();
	}

	final void startVideoAnim()
	{
		DebugLog.log(0, TAG, "startVideoAnim()");
		if (View.GONE == loadingBg.getVisibility())
		{
			loadingBg.setVisibility(View.VISIBLE);
		}

		// A null loadingAnim means no animation is running. It is created and started once here,
		// and stopVideoAnim stops it and nulls it so the next call starts it again.
		if (loadingAnim == null)
		{
			loadingImage.setBackgroundColor(getResources().getColor(R.color.transparent));
			loadingImage.setImageResource(R.anim.video_prepare_anim);
			loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
			loadingAnim.start();
		}
	}

	final void stopVideoAnim()
	{
		if (View.GONE != loadingBg.getVisibility())
		{
			loadingBg.setVisibility(View.GONE);
		}

		if (loadingAnim != null)
		{
			loadingAnim.stop();
			loadingAnim = null;
		}
	}

	final void stopVideoStream()
	{
		new Thread(new PlayDevMp4StopStreamRunnable(this)).start();
	}

	final void showDisconnectDialog()
	{
		// One dialog is created and then reused. If it is already showing, the method returns, so
		// it is never shown twice. Content, non-cancelable mode and the confirm listener are set
		// again after each show.
		if (disconnectDialog == null)
		{
			disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
		}
		else if (disconnectDialog.isShowing())
		{
			return;
		}
		disconnectDialog.show();
		disconnectDialog.setContent(getResources().getString(R.string.device_disconnect));
		disconnectDialog.setCancelable(false);
		disconnectDialog.setConfirmListener(new PlayDevMp4DisconnectListener(this));
	}

	final void enableOrientationListener()
	{
		// A listener is created and enabled only when none exists. onStop and onDestroy disable
		// and null it, so a later call builds a fresh one.
		if (orientationListener == null)
		{
			orientationListener = new PlayDevMp4OrientationListener(this, this);
			orientationListener.enable();
		}
	}
}
