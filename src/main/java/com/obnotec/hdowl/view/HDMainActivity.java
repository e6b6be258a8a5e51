/*
 * Runs the main camera-preview screen: it lays out a video area with portrait and landscape
 * control sets, sends IO-control requests to the current device, and updates its tips from the
 * replies. Device replies, timers and layout changes all come in as messages on the inherited
 * handler, and handleMessage routes them by code to the refresh methods or to modeManager. Most
 * tips exist twice, once per orientation, and every refresh updates both copies together. onCreate
 * must build the views before initVideo gets videoParentView. onResume starts the speed and
 * orientation timers, and onStop removes them with the pending battery request.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.WaitDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.IntInfo;
import com.meltelin.un.tool.util.IntPairInfo;
import com.meltelin.un.tool.util.PacketBuilder;
import com.meltelin.un.tool.util.TfCapacity;
import com.meltelin.un.tool.util.UnToolClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Its mode map holds an idle state and a record state, and every start click goes to whichever one
 * modeManager has active. handleMessage and onModeToggle pick between them by each class's simple
 * name.
 */
@SuppressLint("NewApi") 
public class HDMainActivity extends DeviceActivity implements OnClickListener {
	final String tag = getClass().getSimpleName();
	
	ConfirmDialog twoButtonDialog;
    MidConfirmDialog messageDialog;
    LoadingDialog loadingDialog;
    private WaitDialog waitDialog;
    Resources resources;
    
    /**
     * Message code for the end of the start-button cooldown that debounceStart sets. It is
     * separate from the handler's other private codes.
     */
    private final int resetFlagMsg = 1001;
    private final int speedRefreshMs = 2000;
    /**
     * 5 * 60000 = 300000 ms, so a battery request follows each battery reply after five minutes.
     */
    private final long batteryRefreshMs = 5 * 60000;
    /**
     * refreshSpeed keeps the time and received total of its last sample here, so it can turn the
     * change between samples into a rate.
     */
    private long lastSpeedSampleTime = 0;
    private long lastRxKb = 0;
	
	private RelativeLayout videoParentView;
	private RelativeLayout midVideoBg;
    private RelativeLayout.LayoutParams landscapeVideoParams;
    private RelativeLayout.LayoutParams landscapeMidParams;
    private RelativeLayout.LayoutParams portraitVideoParams;
    private RelativeLayout.LayoutParams portraitMidParams;
    
	private LinearLayout videoLoadingBg;
	private ImageView videoLoadingImage;
	private AnimationDrawable videoLoadingAnim;
    private AlphaAnimation fadeOutAnimation;
    
    private RelativeLayout topBar;
    private ImageButton settingButton;
    private ImageView midTfCardIcon;
    private TextView midCaptureTips;
    private TextView midRecordTips;
    private ImageView midBatteryIcon;
    private TextView midSpeedTips;
    
    private RelativeLayout bottomBar;
	private LinearLayout recordCounterBg;
	private Chronometer videoCounter;
    private ImageButton bottomGalleryButton;
    ImageButton bottomStartButton;
    private ImageButton bottomCaptureButton;
    private ToggleButton bottomModeToggle;
    
    private ProgressBar captureProgress;
    private ImageView videoShotcut;
    private RelativeLayout.LayoutParams defaultShotcutParams;
    private RelativeLayout.LayoutParams landscapeShotcutParams;
    
    private RelativeLayout lanLayout;
    private RelativeLayout lanBottomBg;
	private LinearLayout lanRecordCounterBg;
	private Chronometer lanRecordCounter;
    private TextView lanRecordTips;
	private TextView lanCaptureTips;
	private TextView lanSpeedTips;
	private ImageView lanBatteryIcon;
	private ImageView lanTfCardIcon;
	
	private RelativeLayout lanRightButtonsBg;
    private ImageButton lanGalleryButton;
    ImageButton lanStartButton;
    private ImageButton lanCaptureButton;
    private ToggleButton lanModeToggle;
    /**
     * Private message codes that the activity posts to itself. They share handleMessage's switch
     * with the device codes, so they must not equal any code listed there.
     */
    private static final int RESET_VIDEORUNNING = 2568;
    private static final int POST_ORIENTATION = 2567;
    private static final int POST_BATTERY_REQUEST = 2565;
    private static final int POST_EXIT_APP = 2564;
    private static final int POST_SPEED_INTERVAL = 2563;
    private static final int RESET_BACKKEY_COUNT = 2561;
    private static final int RESET_WIFI_STATE = 2560;
    
    /**
     * Counts back presses inside the 1500 ms window that RESET_BACKKEY_COUNT closes.
     */
    private int backPressCount = 0;
    
    /**
     * Set only by the top back button before the exit dialog opens, and never cleared in this
     * class.
     */
    boolean exiting = false;
    @Override
    protected Map getModeMap() {
    	// Keys come from getModeName, and handleMessage and onModeToggle switch modes by the
    	// simple class name of each state.
    	Map availableModes = new HashMap();
        IdleModeState idleState = new IdleModeState(this);
        availableModes.put(idleState.getModeName(), idleState);
        RecordModeState recordState = new RecordModeState(this);
        availableModes.put(recordState.getModeName(), recordState);
        return availableModes;
	}

	/**
	 * While true, taps on either start button are ignored. debounceStart sets it, and resetFlagMsg
	 * clears it 200 ms later.
	 */
	private boolean startCooldown = false;
    private OrientationEventListener orientationListener = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        // Portrait is forced here so the display metrics that initVideoLayout reads have width as
        // the short side.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main_hd);
        initViews();
        initVideo(videoParentView);
    }
	
	@Override
	protected void handleMessage(Message msg) {
            // Cases with a comment name a device event or reply. Any other code that carries a
            // reply object goes to the default branch and on to the active mode.
            switch (msg.what) {
            // back to portrait
            case 2:
            	lanRightButtonsBg.setVisibility(View.GONE);
            	lanBottomBg.setVisibility(View.GONE);
            	topBar.setVisibility(View.VISIBLE);
            	bottomBar.setVisibility(View.VISIBLE);
            	break;
            // switched to landscape
            case 3:
            	topBar.setVisibility(View.GONE);
            	bottomBar.setVisibility(View.GONE);
            	setLanButtonsVisible(true);
            	break;
            // device initialised
            case 5:
            	checkTfCard();
            	getBatteryState();
            	enableButtons();
            	if(AppState.isSyncTimeEnabled(this)) {
            		syncTimeToDevice();
            	}
            	// Record mode is chosen only when both toggles are checked. onModeToggle keeps
            	// them in step, so in practice this follows the toggle the user last set.
            	if(bottomModeToggle.isChecked() && lanModeToggle.isChecked()) {
            		modeManager.switchMode(RecordModeState.class.getSimpleName());
            		refreshRecordMode(1);
            	}
            	else {
            		modeManager.switchMode(IdleModeState.class.getSimpleName());
            		refreshRecordMode(0);
            	}
            	break;
            case 6:
            	showConfirmDialog(resources.getString(R.string.device_connect_overtime), reconnectListener);
            	break;
            case 9:
            	showSnapshotThumbnail();
            	break;
            case 10:
            	hideSnapshotThumbnail();
            	break;
            case resetFlagMsg:
            	startCooldown = false;
            	break;
            // device disconnected
            case 8196:
            case 41057:
            	// exiting is set once the back-button exit dialog is opened, and from then on it
            	// suppresses the disconnect dialog and stopCurrentMode.
            	if(!exiting) {
	                modeManager.stopCurrentMode();
	            	showConfirmDialog(getResources().getString(R.string.device_disconnect), reconnectListener);
            	}
                break;
            // TF card inserted
            case 41050:
                TopToast.showToast(HDMainActivity.this , getResources().getString(R.string.tfcard_inserted));
                checkTfCard();
                break;
            // TF card removed
            case 41051:
            	// Zeroing both values makes getTfRemain report 0, which hides the card icons in
            	// refreshTfCardTips.
            	AppState.currentDevice.setTfRemain(0L);
            	AppState.currentDevice.setTfTotal(0L);
            	refreshTfCardTips();
            	modeManager.stopCurrentMode();
            	break;
            // TF card capacity reply
            case 41003:
            	DebugLog.log(0, tag, "sendIOCtrlResp() NAT_CMD_CHECK_TF_CARD_RESP");
            	// The capacity fields are stored on the shared device object, so showStorageError
            	// and refreshTfCardTips later read these values.
            	IoCtrlReply checkResp = (IoCtrlReply)msg.obj;
            	TfCapacity tfInfo = new TfCapacity(checkResp.getData());
            	DebugLog.log(0, tag, "NAT_CMD_CHECK_TF_CARD_RESP capacity = " + tfInfo);
            	AppState.currentDevice.setTfRemain(tfInfo.remain);
            	AppState.currentDevice.setTfTotal(tfInfo.total);
            	refreshTfCardTips();
                break;
            // TF card formatted
            case 40992:
            	// Closes the dialog that showWaitDialog opens. dismissDialog does nothing if it is
            	// not showing.
            	dismissDialog(waitDialog);
                TopToast.showToast(HDMainActivity.this ,getResources().getString(R.string.tfcard_format_success));
            	break;
            case 41058:
            	showTwoButtonDialog(resources.getString(R.string.tfcard_format_notify), 
            			new FormatConfirmListener(this), new FormatCancelListener(this));
                break;
            // battery reply
            case 41055:
            	IoCtrlReply batteryReply = (IoCtrlReply) msg.obj;
            	IntPairInfo batteryInfo = new IntPairInfo(batteryReply.getData());
            	refreshBattery(batteryInfo.first, batteryInfo.second);
            	break;
            // request a fresh battery state now
            case 41061:
            	// Any pending delayed request is removed first, so the five-minute cycle restarts
            	// from this request and only one request stays queued.
            	handler.removeMessages(POST_BATTERY_REQUEST);
            	handler.sendEmptyMessage(POST_BATTERY_REQUEST);
            	break;
            case 41056:
                IoCtrlReply promptResp = (IoCtrlReply)msg.obj;
                IntInfo promptInfo = new IntInfo(promptResp.getData());
                handleErrorCode(promptInfo.value);
            	break;
            // capture reply
            case 41017:
            	IoCtrlReply cmdResp = (IoCtrlReply)msg.obj;
            	handleCmdResponse(cmdResp.getData());
            	break;
            case RESET_WIFI_STATE:
            	showWifiChangeDialog();
                break;
            case RESET_BACKKEY_COUNT:
                backPressCount = 0;
                break;
            case POST_SPEED_INTERVAL:
            	refreshSpeed();
            	// Schedules itself again each time, so the speed tips refresh every 2000 ms until
            	// onStop removes the message.
            	handler.sendEmptyMessageDelayed(POST_SPEED_INTERVAL, speedRefreshMs);
            	break;
            // This runs after showReturnWaitDialog's 5000 ms delay. It closes the
            // device session and exits the app.
            case POST_EXIT_APP:
                dismissDialog(loadingDialog);
                if (AppState.currentDevice != null) {
                    UnToolClient.getInstance().disconnectDevice(AppState.currentDevice.getSid());
                }
                AppState.exitApp(this);
                break;
            case POST_BATTERY_REQUEST:
            	getBatteryState();
            	break;
            case POST_ORIENTATION:
            	startOrientationListener();
            	break;
            case RESET_VIDEORUNNING:
            	stopVideoAnim();
            	break;
            default:
            	// The cast assumes that obj, when set, is an IoCtrlReply. A message with a null
            	// obj is dropped.
            	IoCtrlReply reply = (IoCtrlReply) msg.obj;
                if (reply != null) {
                    modeManager.dispatchDevReturn(reply);
                }
                break;
            }
	}

	private void showWifiChangeDialog() {
    	DebugLog.log(0, tag, "showWiFiChangeDialog()");
    	String title = getResources().getString(R.string.wifi_change_restart_app);
    	showConfirmDialog(title, reconnectListener);
	}

	/**
	 * The loading dialog is created once and reused across calls.
	 */
	final void showReturnWaitDialog() {
    	if(loadingDialog == null) {
    		loadingDialog = new LoadingDialog(this ,R.style.confirm_dialog);
    	}
    	loadingDialog.show();
    	loadingDialog.setLoading(true);
    	loadingDialog.setContent(resources.getString(R.string.return_wait_content));
    	// After 5 s the POST_EXIT_APP message closes the session and exits. This dialog is never
    	// dismissed earlier by any path in this class.
    	handler.sendEmptyMessageDelayed(POST_EXIT_APP, 5000);
	}
	
	private OnClickListener reconnectListener = new ReconnectListener(this);

	/**
	 * getUidRxBytes returns -1 when traffic stats are not supported, and that case is read as 0.
	 * Otherwise bytes become KB: 2048000 bytes give 2000.
	 */
	private long getDownloadedKb() {
		return TrafficStats.getUidRxBytes(getApplicationInfo().uid) == -1 ? 0 : TrafficStats.getUidRxBytes(getApplicationInfo().uid)/1024;
	}
	
	final void showStorageError() {
		String content;
		// A capacity of 0, or no camera yet, is read as no card. Any other value means the storage is full.
		if(AppState.currentDevice == null || AppState.currentDevice.getTfRemain() == 0) {
			content = resources.getString(R.string.file_dev_has_no_card);
		}
		else {
			content = resources.getString(R.string.dev_storage_limit);
		}
		TopToast.showSystemToast(this, content, Toast.LENGTH_LONG);
	}
	
	/**
	 * -2 also stops the current mode, so a recording ends once the device reports this code. -1 is
	 * only logged, and other codes are ignored.
	 */
	private void handleErrorCode(int errorCode) {
        switch (errorCode) {
        case -1:
        	DebugLog.log(3, tag, "Sorry, the TF card is lost!");
            break;
        case -2:
        	showStorageError();
            modeManager.stopCurrentMode();
            break;
        case -3:
        	TopToast.showToast(HDMainActivity.this , "Sorry, it's out of the most picture loaded!");
        	break;
        default:
            break;
        }
        
    }
	/**
	 * Safe to call on a dialog that was never created or is already hidden, which lets onDestroy
	 * dismiss all four without checks.
	 */
	void dismissDialog(Dialog dialog) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The dialog cannot be cancelled by the user, so it stays until something calls dismissDialog
	 * on it.
	 */
	void showWaitDialog(String content) {
		if(waitDialog == null) {
			waitDialog = new WaitDialog(this, R.style.confirm_dialog);
		}
		waitDialog.show();
		waitDialog.setLoading(true);
		waitDialog.setContentText(content);
		waitDialog.setCancelable(false);
	}
    /**
     * The same message is not shown twice while the dialog is up, so repeated disconnect events
     * leave one dialog. A new text replaces the old one and its listener.
     */
    private void showConfirmDialog(String content, OnClickListener confirmListener) {
    	if(messageDialog == null) {
    		messageDialog = new MidConfirmDialog(this ,R.style.confirm_dialog);
    	}
    	if(messageDialog.isShowing() && content != null && content.equals(messageDialog.getContent())) {
    		return;
    	}
    	messageDialog.show();
    	messageDialog.setContent(content);
    	messageDialog.setCancelable(false);
    	messageDialog.setConfirmListener(confirmListener);
    }
    
	/**
	 * The dialog is shown before its texts and listeners are set, and callers that change the
	 * button texts do so after this returns.
	 */
	private void showTwoButtonDialog(String content, OnClickListener confirmListener, OnClickListener cancelListener) {
		if(twoButtonDialog == null) {
    		twoButtonDialog = new ConfirmDialog(this, R.style.confirm_dialog);
    	}
    	twoButtonDialog.show();
    	twoButtonDialog.setCancelable(false);
    	twoButtonDialog.setContentText(content);
    	twoButtonDialog.setConfirmListener(confirmListener);
    	twoButtonDialog.setCancelListener(cancelListener);
    }
    
    
    /**
     * The views must be looked up in this order, because initVideoLayout builds layout params
     * for views that initLandscapeViews and this method need in place. onCreate then passes
     * videoParentView to initVideo only after it is assigned.
     */
    private void initViews() {
    	resources = getResources();
    	topBar = (RelativeLayout) findViewById(R.id.main_top);
    	((ImageButton)findViewById(R.id.main_top_back)).setOnClickListener(this);
    	settingButton = (ImageButton) findViewById(R.id.main_top_setting);
    	settingButton.setOnClickListener(this);
    	midRecordTips = (TextView) findViewById(R.id.main_mid_tips_record);
    	midCaptureTips = (TextView) findViewById(R.id.main_mid_tips_capture);
    	midTfCardIcon = (ImageView) findViewById(R.id.main_mid_tips_tfcard);
    	midSpeedTips = (TextView) findViewById(R.id.main_mid_tips_speed);
    	midBatteryIcon = (ImageView) findViewById(R.id.main_mid_tips_battery);
    	captureProgress = (ProgressBar) findViewById(R.id.capturing);
    	bottomBar = (RelativeLayout) findViewById(R.id.main_bottom);
    	recordCounterBg = (LinearLayout) findViewById(R.id.video_record_counter_tips_bg);
    	videoCounter = (Chronometer) findViewById(R.id.video_video_counter_tips);
    	bottomGalleryButton = (ImageButton) findViewById(R.id.main_bottom_btn_gallery);
    	bottomGalleryButton.setOnClickListener(this);
    	bottomStartButton = (ImageButton) findViewById(R.id.main_bottom_btn_start);
    	bottomStartButton.setOnClickListener(this);
    	bottomCaptureButton = (ImageButton) findViewById(R.id.main_bottom_btn_capture);
    	bottomCaptureButton.setOnClickListener(this);
    	bottomModeToggle = (ToggleButton) findViewById(R.id.main_bottom_btn_mode);
    	bottomModeToggle.setOnClickListener(this);
		initLandscapeViews();
        initVideoLayout();
    }
    
    /**
     * Each of these landscape views matches a portrait view, and the refresh methods keep both
     * copies in the same state.
     */
    private void initLandscapeViews() {
    	lanLayout = (RelativeLayout) findViewById(R.id.control_layout_lan);
    	lanBottomBg = (RelativeLayout) findViewById(R.id.main_lan_btm_view_bg);
    	lanRecordCounterBg = (LinearLayout) findViewById(R.id.main_lan_btm_record_counter_tips_bg);
    	lanRecordCounter = (Chronometer) findViewById(R.id.main_lan_btm_record_counter_tips);
    	lanRecordTips = (TextView) findViewById(R.id.main_lan_btm_tips_record);
    	lanCaptureTips = (TextView) findViewById(R.id.main_lan_btm_tips_capture);
    	lanSpeedTips = (TextView) findViewById(R.id.main_lan_btm_tips_speed);
    	lanBatteryIcon= (ImageView) findViewById(R.id.main_lan_btm_tips_battery);
    	lanTfCardIcon= (ImageView) findViewById(R.id.main_lan_btm_tips_tfcard);
    	lanRightButtonsBg = (RelativeLayout) findViewById(R.id.main_lan_r_btns_bg);
    	lanGalleryButton = (ImageButton) findViewById(R.id.main_lan_r_btn_gallery);
    	lanGalleryButton.setOnClickListener(this);
    	lanStartButton = (ImageButton) findViewById(R.id.main_lan_r_btn_start);
    	lanStartButton.setOnClickListener(this);
    	lanCaptureButton = (ImageButton) findViewById(R.id.main_lan_r_btn_capture);
    	lanCaptureButton.setOnClickListener(this);
    	lanModeToggle = (ToggleButton) findViewById(R.id.main_lan_r_btn_mode);
    	lanModeToggle.setOnClickListener(this);
    	
    	// A 300 ms fade from opaque to transparent, run when a tap on the video hides the
    	// landscape controls.
    	fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(300);
    }
    
    /**
     * All sizes keep 16:9. Width 1080 gives a portrait height of 1080*9/16 = 607 after integer
     * division. Landscape uses the portrait screen height as its width, so height 1920 gives
     * 1920x1080.
     */
    private void initVideoLayout() {
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        videoParentView = (RelativeLayout) findViewById(R.id.video_parentview);
        midVideoBg = (RelativeLayout) findViewById(R.id.main_mid_video_bg);
        videoLoadingBg = (LinearLayout) findViewById(R.id.video_loading_bg);
        videoLoadingImage = (ImageView) findViewById(R.id.video_parentview_loading_img);
        videoParentView.setOnClickListener(this);
        // The video area stays disabled in portrait. onConfigurationChanged enables it in
        // landscape, where a tap on it shows or hides the controls.
        videoParentView.setEnabled(false);
        
        landscapeVideoParams = new RelativeLayout.LayoutParams(screenHeight,screenHeight * 9/16 );
        landscapeVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        landscapeMidParams = new RelativeLayout.LayoutParams(screenHeight,screenHeight * 9/16 );
        landscapeMidParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        portraitVideoParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth * 9/16 );
        portraitVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        portraitVideoParams.setMargins(0, 0, 0, 0); 
        portraitMidParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth * 9/16 );
        portraitMidParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        portraitMidParams.addRule(RelativeLayout.BELOW, R.id.main_top);
        portraitMidParams.setMargins(0, 0, 0, 0);
        videoParentView.setLayoutParams(portraitVideoParams);
        // The same params object is given to both the middle background and the loading view, so
        // they always share size and position.
        midVideoBg.setLayoutParams(portraitMidParams);
        videoLoadingBg.setLayoutParams(portraitMidParams);
        
        videoShotcut = (ImageView) findViewById(R.id.video_shotcut);
        // The layout's own params are kept, so the thumbnail can go back to its portrait place.
        defaultShotcutParams = ((RelativeLayout.LayoutParams) videoShotcut.getLayoutParams());
        // Quarter-height thumbnail: height 1920 gives 480 wide and 480*9/16 = 270 high.
        landscapeShotcutParams = new RelativeLayout.LayoutParams(screenHeight/4, screenHeight/4*9/16);
        landscapeShotcutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landscapeShotcutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    }

	private void checkTfCard() {
    	sendIOCtrlMsg(41002, 1);
	}


	private void getBatteryState() {
    	DebugLog.log(0, tag, "getBatteryState()");
    	// Reads the sid from AppState.currentDevice without a null check, so a device must be set
    	// before the init message triggers this.
    	sendIOCtrlRequest(new IoCtrlMessage(AppState.currentDevice.getSid(), 41054, null, 0));
	}
    private void syncTimeToDevice() {
    	DebugLog.log(0, tag, "syncTimetoDev()");
    	Calendar cal = Calendar.getInstance();
    	int hour = cal.get(Calendar.HOUR_OF_DAY);
    	int minute = cal.get(Calendar.MINUTE);
    	int second = cal.get(Calendar.SECOND);
    	// Calendar months start at 0, so 1 is added: March reads as 2 and is sent as 3. The hour
    	// uses the 24-hour field.
    	byte[] buf = PacketBuilder.buildPacket(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                hour, minute, second);
    	sendIOCtrlRequest(new IoCtrlMessage(AppState.currentDevice.getSid(), 40977, buf, PacketBuilder.getPacketSize()));
    }
    
    private void takeSnapshot() {
    	// A visible progress bar marks a capture in flight, and further taps are ignored until
    	// handleCmdResponse hides it.
    	if(captureProgress.getVisibility() != View.VISIBLE) {
    		// When isShortDelayReached returns false, the storage error toast is shown and nothing
    		// is sent.
    		if(!isShortDelayReached()) {
            	showStorageError();
        	}
    		else {
    			captureProgress.setVisibility(View.VISIBLE);
                sendIOCtrlMsg(41016, 1);
    		}
    	}
    }
    
    /**
     * Runs only while no stream is playing. The animation is built once and then reused, until
     * stopVideoAnim clears it so the next call builds a new one.
     */
    private void startVideoAnim() {
    	if(!isStreaming()) {
    		DebugLog.log(0, tag, "startVideoAnim()");
    		if(View.GONE == videoLoadingBg.getVisibility()) {
    			videoLoadingBg.setVisibility(View.VISIBLE);
    		}
    		if (videoLoadingAnim == null) {
    			videoLoadingImage.setBackgroundColor(resources.getColor(R.color.transparent));
    			videoLoadingImage.setImageResource(R.anim.video_prepare_anim);
    			videoLoadingAnim = (AnimationDrawable) videoLoadingImage.getDrawable();  
    	        videoLoadingAnim.start();
    		}
    	}
    }
    private void stopVideoAnim() {
    	if(View.GONE != videoLoadingBg.getVisibility()) {
    		videoLoadingBg.setVisibility(View.GONE);
    	}
    	if(videoLoadingAnim != null) {
            videoLoadingAnim.stop();
            videoLoadingAnim = null;
    	}
    }
    
    /**
     * Both chronometers get the same base, so portrait and landscape show the same elapsed time.
     */
    final void startCountingVideo() {
    	DebugLog.log(0, tag, "startCountingVideo()");
		if(recordCounterBg.getVisibility() == View.GONE) {
			recordCounterBg.setVisibility(View.VISIBLE);
			lanRecordCounterBg.setVisibility(View.VISIBLE);
		}
		long curTime = SystemClock.elapsedRealtime();
		videoCounter.setBase(curTime);
		lanRecordCounter.setBase(curTime);
		videoCounter.start();
		lanRecordCounter.start();
	}
    
    final void stopCountingVideo() {
    	DebugLog.log(0, tag, "stopCoutingVideo()");
    	if(recordCounterBg.getVisibility() != View.GONE) {
    		recordCounterBg.setVisibility(View.GONE);
    		lanRecordCounterBg.setVisibility(View.GONE);
    	}
        videoCounter.stop();
        lanRecordCounter.stop();
        // The base is reset after stopping, so the counter shows zero until recording starts
        // again.
        long curTime = SystemClock.elapsedRealtime();
        videoCounter.setBase(curTime);
        lanRecordCounter.setBase(curTime);
    }

    /**
     * Removing the pending reset first means a second call restarts the full 200 ms window.
     */
    final void debounceStart() {
    	handler.removeMessages(resetFlagMsg);
    	startCooldown = true;
    	handler.sendEmptyMessageDelayed(resetFlagMsg, 200);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.main_top_back:
        	// The exit dialog opens only when init has failed or no mode is active. The button
        	// text is set after showTwoButtonDialog, which creates the dialog on first use.
        	if(!isInitSucceed() || !modeManager.isModeActive()) {
              exiting = true;
              showTwoButtonDialog(resources.getString(R.string.disconnet_dev_hint), 
            		  new BackExitConfirmListener(this), new BackExitCancelListener(this));
              twoButtonDialog.setCancelText(getResources().getString(R.string.exit_cancel));
              twoButtonDialog.setConfirmText(getResources().getString(R.string.exit_app));
        	}
            break;
        case R.id.main_top_setting:
        	if(isInitSucceed() && !modeManager.isModeActive()) {
        		startActivity(new Intent(this, HDSettingActivity.class));
        		// The activity finishes as it opens the next one, so that screen replaces this
        		// one.
        		finish();
        	}
        	break;
        case R.id.video_parentview:
        	// Only reachable in landscape, since the video area is disabled in portrait.
        	if(lanLayout.isShown()) {
        		setLanButtonsVisible(false);
        		lanLayout.setVisibility(View.INVISIBLE);
        		lanLayout.startAnimation(fadeOutAnimation);
        	}
        	else {
        		lanLayout.setVisibility(View.VISIBLE);
        		setLanButtonsVisible(true);
        	}
        	break;
        case R.id.main_lan_r_btn_start:
        case R.id.main_bottom_btn_start:
        	if(!startCooldown) {
        		// The active mode handles the start press itself; this class only keeps the
        		// cooldown.
        		modeManager.refreshCurrentMode();
        	}
            break;
        case R.id.main_lan_r_btn_gallery:
        case R.id.main_bottom_btn_gallery:
        	if(isInitSucceed() && !modeManager.isModeActive()) {
        		startActivity(new Intent(this, HDFileActivity.class));
        		finish();
        	}
        	break;
        case R.id.main_lan_r_btn_capture:
        case R.id.main_bottom_btn_capture:
        	takeSnapshot();
        	break;
        case R.id.main_lan_r_btn_mode:
        case R.id.main_bottom_btn_mode:
        	onModeToggle(v);
        	break;
        default:
            break;
        }
    }

	@SuppressLint("Recycle")
	private void refreshRecordMode(int mode) {
		if (AppState.currentDevice == null) {
			DebugLog.log(3, tag, "refreshDevInfo() device null!");
			return;
		}
		TypedArray array = resources.obtainTypedArray(R.array.record_mode_icon);
		midRecordTips.setBackgroundDrawable(array.getDrawable(mode));
		lanRecordTips.setBackgroundDrawable(array.getDrawable(mode));
		String[] modeName = resources.getStringArray(R.array.record_mode_txt);
		midCaptureTips.setText(modeName[mode]);
		lanCaptureTips.setText(modeName[mode]);
	}
	/**
	 * state 1 means charging and ignores level. Otherwise level is bucketed by twenties: 45 gives
	 * battery2, and 1 to 20 gives battery0 plus a low-battery toast. A level of 0 or less, or
	 * above 100, leaves drawable null and clears both icons.
	 */
	private void refreshBattery(int level, int state) {
		DebugLog.log(0, tag, "refreshBatteryState:" + level + "[" + state + "]");
		Drawable drawable = null;
		if(1 == state) {
			drawable = resources.getDrawable(R.drawable.charging);
		}
		else {
			if(level > 0 && level <= 20) {
				drawable = resources.getDrawable(R.drawable.battery0);
      
				String lowBattery = resources.getString(R.string.battery_low);
				TopToast.showSystemToast(this, lowBattery, Toast.LENGTH_LONG);
			}
			else if(level > 20 && level <= 40) {
				drawable = resources.getDrawable(R.drawable.battery1);
			}
			else if(level > 40 && level <= 60) {
				drawable = resources.getDrawable(R.drawable.battery2);
			}
			else if(level > 60 && level <= 80) {
				drawable = resources.getDrawable(R.drawable.battery3);
			}
			else if(level > 80 && level <= 100) {
				drawable = resources.getDrawable(R.drawable.battery4);
			}
		}
        lanBatteryIcon.setBackground(drawable);
        midBatteryIcon.setBackground(drawable);
		
		// Each battery reply schedules the next battery request via POST_BATTERY_REQUEST after 5 * 60000
		// = 300000 ms, which is five minutes. Case 41061 removes any pending one before sending,
		// so only one stays queued.
		handler.sendEmptyMessageDelayed(POST_BATTERY_REQUEST, batteryRefreshMs);
	}

	/**
	 * By the time onClick runs, the toggle has already flipped. While a mode is active the flip is
	 * undone and nothing else changes.
	 */
	private void onModeToggle(View v) {
		boolean isChecked = ((ToggleButton)v).isChecked();
    	if(modeManager.isModeActive()) {
        	((ToggleButton)v).setChecked(!isChecked);
        	return;
        }
    	// The other orientation's toggle is set to match, so both stay equal for the check in
    	// handleMessage.
    	switch (v.getId()) {
		case R.id.main_bottom_btn_mode:
			lanModeToggle.setChecked(isChecked);
			break;
		case R.id.main_lan_r_btn_mode:
			bottomModeToggle.setChecked(isChecked);
			break;
		default:
			return;
		}
    	if(isChecked) {
          refreshRecordMode(1);
          modeManager.switchMode(RecordModeState.class.getSimpleName());
      }
      else {
          refreshRecordMode(0);
          modeManager.switchMode(IdleModeState.class.getSimpleName());
      }
	}
	/**
	 * Checks isShown first, so repeated calls with the same value do not replay the slide
	 * animation.
	 */
	private void setLanButtonsVisible(boolean visible) {
		if(visible && !lanRightButtonsBg.isShown()) {
        	lanRightButtonsBg.setVisibility(View.VISIBLE);
        	lanRightButtonsBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
        	lanBottomBg.setVisibility(View.VISIBLE);
        	lanBottomBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
		}
		else if(!visible && lanRightButtonsBg.isShown()) {
			lanRightButtonsBg.setVisibility(View.GONE);
        	lanRightButtonsBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
        	lanBottomBg.setVisibility(View.GONE);
        	lanBottomBg.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoParentView.setLayoutParams(landscapeVideoParams);
			midVideoBg.setLayoutParams(landscapeMidParams);
			videoLoadingBg.setLayoutParams(landscapeMidParams);
			videoShotcut.setLayoutParams(landscapeShotcutParams);
			
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Landscape turns fullscreen on and lets the window draw past the system bars.
			// Portrait clears both flags below.
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN; 
			getWindow().setAttributes(attrs);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	        // switch the bars to the landscape layout
	        handler.sendEmptyMessage(3);
	        videoParentView.setEnabled(true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			videoParentView.setLayoutParams(portraitVideoParams);
			midVideoBg.setLayoutParams(portraitMidParams);
			videoLoadingBg.setLayoutParams(portraitMidParams);
			videoShotcut.setLayoutParams(defaultShotcutParams);
			
	        WindowManager.LayoutParams attrs = getWindow().getAttributes();
	        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        getWindow().setAttributes(attrs);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	        // switch the bars back to the portrait layout
	        handler.sendEmptyMessage(2);
	        videoParentView.setEnabled(false);
		}
	}

	/**
	 * The reply holds one int. 0 changes nothing, so the progress bar stays. 1 saves the thumbnail
	 * and checks the card again, and any other value shows the capture error. Both non-zero paths
	 * hide the progress bar.
	 */
	private void handleCmdResponse(byte[] buffer) {
		DebugLog.logWithLine(1, tag, ">>>>CaptureNormal_onCmdRep");
        int result = new IntInfo(buffer).value;
        if (result != 0) {
            if (result == 1) {
                takeShotCut();
                captureProgress.setVisibility(View.GONE);
                checkTfCard();
            }
            else {
                TopToast.showToast(HDMainActivity.this , resources.getString(R.string.capture_error_check_tfcard));
                captureProgress.setVisibility(View.GONE);
            }
        }
        DebugLog.logWithLine(1, tag, ">>>>onCmdRep_result:" + result);
    }
	@Override
	protected void onDestroy() {
		DebugLog.log(0, tag, "onDestroy");
    	// Dialogs are dismissed before the activity is torn down, so none stays attached to a
    	// destroyed window.
    	dismissDialog(twoButtonDialog);
    	dismissDialog(messageDialog);
    	dismissDialog(loadingDialog);
    	dismissDialog(waitDialog);
    	orientationListener = null;
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts. Two presses within 1500 ms exit the app, and
        // a single press only shows a hint. Either way the back key never reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            backPressCount++;
            if (backPressCount == 2) {
                handler.removeMessages(RESET_BACKKEY_COUNT);
                backPressCount = 0;
                AppState.exitApp(this);
            } else {
                TopToast.showToast(this,
                        resources.getString(R.string.main_double_click_return_desktop));
                handler.sendEmptyMessageDelayed(RESET_BACKKEY_COUNT, 1500);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onResume() {
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startVideoAnim();
		handler.sendEmptyMessage(POST_SPEED_INTERVAL);
		// The orientation listener starts 100 ms after the portrait request, by posting
		// POST_ORIENTATION.
		handler.sendEmptyMessageDelayed(POST_ORIENTATION, 100);
	}

	@Override
	protected void onStop() {
		DebugLog.log(0, tag, "onStop");
		super.onStop();
		handler.removeMessages(POST_SPEED_INTERVAL);
		handler.removeMessages(POST_BATTERY_REQUEST);
		handler.removeMessages(POST_ORIENTATION);
		if(orientationListener != null) {
			orientationListener.disable();
		}
	}

	/**
	 * The controls are made clickable only after the device init message comes in.
	 */
	private void enableButtons() {
		View[] clickableViews = {settingButton, 
				bottomModeToggle, lanModeToggle, bottomCaptureButton, 
				lanCaptureButton, lanStartButton, bottomStartButton, 
				bottomGalleryButton, lanGalleryButton};
				
		for(int i = 0; i < clickableViews.length; i++) {
			clickableViews[i].setClickable(true);
		}
	}

	private void refreshSpeed() {
		long curRx = getDownloadedKb();
		long curTime = System.currentTimeMillis();
		// If two samples fall in the same millisecond, the whole current time is used as the
		// divisor to avoid dividing by zero. The first sample divides by the full clock value, so
		// it reads near 0. Later, 400 KB over 2000 ms gives 400*1000/2000 = 200 kb/s.
		long scale = curTime == lastSpeedSampleTime ? curTime : curTime - lastSpeedSampleTime;
		long speed = (curRx - lastRxKb) * 1000 /scale;
		String tips = String.valueOf(speed) + "kb/s";
		this.midSpeedTips.setText(tips);
		lanSpeedTips.setText(tips);
		lastSpeedSampleTime = curTime;
		lastRxKb = curRx;
	}

	private void refreshTfCardTips() {
		if(AppState.currentDevice == null) {
			DebugLog.log(3, tag, "handleRefreshTopTips() device null!");
			return;
		}
		
		// The removal toast shows only when the icon was visible, so repeated zero reports toast
		// once.
		if(AppState.currentDevice.getTfRemain() == 0) {
    		if(midTfCardIcon.getVisibility() != View.GONE) {
    			TopToast.showToast(this, getResources().getString(R.string.tfcard_removed));
    			midTfCardIcon.setVisibility(View.GONE);
    			lanTfCardIcon.setVisibility(View.GONE);
    		}
    	}
    	else {
    		if(midTfCardIcon.getVisibility() == View.GONE) {
    			midTfCardIcon.setVisibility(View.VISIBLE);
    			lanTfCardIcon.setVisibility(View.VISIBLE);
    		}
    	}
		
	}

	private void startOrientationListener() {
		DebugLog.logWithLine(1, tag, ">>>>startOrientationListener");
		// The listener is created once and re-enabled on each resume. onStop disables it, and
		// onDestroy drops the reference.
		if(orientationListener == null) {
			orientationListener = new OrientationListener(this, this);
		}
		orientationListener.enable();
	}
	
	private void showSnapshotThumbnail() {
		// A pending hide is removed first, so each new snapshot stays visible for the full 3000
		// ms. When getShotCut returns null, nothing changes.
		handler.removeMessages(10);
        Bitmap bm = getShotCut();
        if(bm != null) {
            videoShotcut.setBackground(new BitmapDrawable(bm));
            videoShotcut.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(10, 3000);
        }
	}

	/**
	 * The background is cleared as the view hides, so the bitmap is no longer held by the view.
	 */
	private void hideSnapshotThumbnail() {
		if(videoShotcut.getVisibility() != View.GONE) {
			videoShotcut.setVisibility(View.GONE);
			videoShotcut.setBackground(null);
		}
	}
}
