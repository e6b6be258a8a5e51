/*
 * Base activity that finds a camera on the LAN, connects to it, loads its configuration and starts
 * its video stream, leaving screen content and modes to subclasses. Device replies reach
 * handleDevReturn through DeviceResultCallback. It handles search, connect and config replies
 * itself and reposts the rest to the shared handler, where ActivityHandler acts on them or passes
 * them to the subclass's handleMessage. Outgoing requests are queued as message 4 so they are sent
 * from the handler thread. State is shared through the static AppState, chiefly currentDevice and
 * initSucceed. Subclasses have to call initVideo before onResume, because the lifecycle methods
 * use videoController.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.IntBytes;
import com.meltelin.un.tool.util.LanSearchDevice;
import com.meltelin.un.tool.util.NetConfig;
import com.meltelin.un.tool.util.UnToolClient;

import java.io.UnsupportedEncodingException;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class DeviceActivity extends Activity{
	private final String logTag = "HDproActivity";
	
	/**
	 * 短延时
	 */
	private final int shortDelay = 500;
	/**
	 * 长延时
	 */
	private final int longDelay = 1300;
	
	/**
	 * 管理多种模式的管理器
	 */
	protected ModeManager modeManager;
	/**
	 * 处理视频流、截图的控制器
	 */
	private VideoStreamController videoController;
	/**
	 * 能检测Home键的广播
	 */
	private SystemDialogWatcher homeKeyWatcher;
	/**
	 * Obtained in onCreate to disable the keyguard and re-enabled in onDestroy, so the keyguard
	 * stays off for the activity's lifetime.
	 */
	private KeyguardLock keyguardLock;
	/**
	 * 网络状态广播
	 */
	private BroadcastReceiver wifiReceiver;
	
	/**
	 * Baseline that NetworkChangeReceiver compares against; it is set only when that receiver is
	 * first registered.
	 */
	String lastNetworkState = "";
	
	/**
	 * Number of search timeouts since the last accepted search reply; ActivityHandler increments
	 * it and gives up above 10.
	 */
	int searchRetries = 0;
	
	/**
	 * 应用程序的Handler
	 */
	@SuppressLint("HandlerLeak")
	protected Handler handler = new ActivityHandler(this);
	
	/**
	 * Gets every message ActivityHandler does not handle itself: reposted device replies with
	 * their IOCtrl type as what, 5 after the config loads, 6 when the search gives up, 2560 on a
	 * network change, and 2568 and 9 from the video view.
	 */
	protected abstract void handleMessage(Message msg);
	
	/**
	 * Supplies the name-to-ViewMode map that ModeManager copies when it is built; null gives no
	 * modes.
	 */
	protected abstract Map getModeMap();
	
	/**
	 * Connects with the uid and password stored on the device; the outcome returns as reply 12289
	 * or 12290.
	 */
	private void sendConnectDevice(CCDevice device) {
		DebugLog.log(0, logTag, "sendConnectDevice() device = " + device);
		UnToolClient.getInstance().connectDevice(device.getUid(), device.getPassword());
	}
	
	/**
	 * Called on whatever thread the client calls back on, so the cases handled here run on that
	 * thread; only replies in the default case are moved to the handler thread.
	 */
	void handleDevReturn(IoCtrlReply rtnMsg) {
		DebugLog.log(0, logTag, "handleDevReturn() --- " + rtnMsg);
		switch (rtnMsg.getIOCtrlType()) {
		// 连接设备成功
		case 12289:
			respConnectDevSuccess(rtnMsg);
			break;
		// 连接设备失败
		case 12290:
			respConnectDevFail(rtnMsg);
			break;
		// 搜索到设备
		case 12322:
			// A rejected search result re-arms the 1 s retry timer (message 7) that
			// respSearchDevice has just removed.
			if (!respSearchDevice(rtnMsg)) {
				handler.sendEmptyMessageDelayed(7, 1000);
			}
			break;
		// 设备全部配置
		case 41013:
			respRequestAllConfig(new NetConfig(rtnMsg.getData()));
			break;
		default:
			postDevReturn(rtnMsg);
			break;
		}
	}
	
	/**
	 * Copies each field of the parsed configuration onto AppState.currentDevice and decodes the
	 * firmware version bytes as trimmed UTF-8. It stores that version under the device uid, then
	 * marks initialisation done and posts message 5. currentDevice is used without a null check,
	 * so a device must already be selected.
	 */
	private void respRequestAllConfig(NetConfig config) {
		DebugLog.log(0, logTag, "respRequestAllConfig config = " + config.toString());
		
		AppState.currentDevice.setRecordQuality(config.recordQuality);
		AppState.currentDevice.setRecordDuration(config.recordDuration);
		AppState.currentDevice.setAlarmSound(config.recordDelay);
		AppState.currentDevice.setAlarmMode(config.recordSlow);
		AppState.currentDevice.setRecordSound(config.mute);
		AppState.currentDevice.setPhotoQuality(config.photoQuality);
		AppState.currentDevice.setFlipMode(config.photoTimeTakePhotos);
		AppState.currentDevice.setZoom(config.photoAutoTakePhotos);
		AppState.currentDevice.setRotation(config.photoMotionTakePhotos);
		AppState.currentDevice.setExposure(config
				.exposure);
		AppState.currentDevice.setWhiteBalance(config
				.whiteBalance);
		AppState.currentDevice.setSharpness(config.imageRotation);
		AppState.currentDevice.setBrightness(config.ledFreq);
		AppState.currentDevice.setContrast(config.ledOnOff);
		AppState.currentDevice.setSaturation(config.screenSleep);
		AppState.currentDevice.setMotionDetect(config.slowRecordSwitch);
		AppState.currentDevice.setLanguage(config.language);
		AppState.currentDevice.setWatermark(config.watermark);
		AppState.currentDevice.setDevType(config.devType);
		
		try {
			// Trim removes surrounding NUL and whitespace characters from the decoded bytes; if
			// decoding throws, the earlier version value is still saved below.
			String version = new String(config.firmwareVersion, "UTF-8").trim();
			AppState.currentDevice.setFirmwareVersion(version);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AppState.saveByUid(AppState.currentDevice.getUid(), "version",
				AppState.currentDevice.getFirmwareVersion());
		
		// Set before message 5 is posted, so whatever handles 5, and later onResume calls, already
		// see initialisation as done.
		AppState.initSucceed = true;
		notifyInitSucceed();
	}
	
	/**
	 * Creates the per-device directories for a non-empty uid; null or empty returns false, which
	 * makes respSearchDevice reject the reply.
	 */
	private boolean checkDirs(String uid) {
		boolean isPass = false;
		DebugLog.log(0, logTag, "checkDirs()");
		if (uid != null && !"".equals(uid)) {
			AppState.createDirs(uid);
			isPass = true;
		} else {
			DebugLog.log(3, logTag,
					"checkDirs() uid == null!");
		}
		return isPass;
	};
	
	/**
	 * Moves an unhandled reply to the handler thread with what set to its IOCtrl type and the
	 * reply as obj, so the subclass sees it in handleMessage.
	 */
	private void postDevReturn(IoCtrlReply rtnMsg) {
		Message msg = handler.obtainMessage();
		msg.obj = rtnMsg;
		msg.what = rtnMsg.getIOCtrlType();
		handler.sendMessage(msg);
	}
	
	/**
	 * Accepts or rejects a search reply, returning true when searching can stop; only the first
	 * entry in the payload is read. A payload shorter than one entry gives len / entrySize = 0 and
	 * is rejected. A reply with the uid and ip already held is accepted without reconnecting.
	 * Otherwise the record for the current Wi-Fi SSID is loaded or created. A stored uid must
	 * match the found one, while an empty one adopts it. The ip is then recorded and a connect is
	 * sent.
	 */
	private synchronized boolean respSearchDevice(IoCtrlReply rtnMsg) {
		boolean isOk = false;
		String uid, ip;
		DebugLog.log(1, logTag, "respSearchDevice()");
		// Cancels the pending retry; the caller re-arms it when this returns false.
		handler.removeMessages(7);

		if (rtnMsg.getLen() / LanSearchDevice.getEntrySize() <= 0) {
			DebugLog.log(3, logTag,
					"respSearchDevice() returnMsg to num == 0!");
		} else {
			LanSearchDevice info = new LanSearchDevice(rtnMsg.getData(), 0);
			DebugLog.log(0, logTag, "respSearchDevice() info = " + info);
			try {
				uid = new String(info.uid, "UTF-8").trim();
				ip = new String(info.ip, "UTF-8").trim();

				if (AppState.currentDevice != null && uid.equals(AppState.currentDevice.getUid()) && ip.equals(AppState.currentDevice.getIp())) {
					return true;
				}

				DebugLog.log(0, logTag, "respSearchDevice:" + uid + "[" + ip + "]");

				if (!checkDirs(uid)) {
					return isOk;
				}

			} catch (UnsupportedEncodingException e1) {
				DebugLog.log(3, logTag,
						"respSearchDevice() uid/ip 2 String error!");
				e1.printStackTrace();
				return isOk;
			}

			// From here on, currentDevice is the stored record for the SSID and not the search
			// result, so the uid check below decides whether the found device belongs to it.
			AppState.currentDevice = AppState.findDevice(AppState.wifiSsid);
			if (AppState.currentDevice == null) {
				AppState.currentDevice = new CCDevice(AppState.wifiSsid, "", "");
				AppState.saveDevice(AppState.currentDevice);
			}

			if (AppState.currentDevice.getUid() == null
					|| "".equals(AppState.currentDevice.getUid())) {
				AppState.currentDevice.setUid(uid);
				AppState.saveBySsid(AppState.wifiSsid, "uid", uid);
			} else if (!uid.equals(AppState.currentDevice.getUid())) {
				DebugLog.log(3, logTag,
						"searchDevice find another device named = " + uid);
				return isOk;
			}

			AppState.currentDevice.setIp(ip);
			// State 0 while connecting; respConnectDevSuccess moves it to 2.
			AppState.currentDevice.setState(0);
			sendConnectDevice(AppState.currentDevice);
			// Restores the full retry budget that ActivityHandler counts on message 7.
			searchRetries = 0;

			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * Disconnects the session held before, when its sid is not -1, then stores the new sid and
	 * marks the device state 2. It then requests the full configuration and starts video if the
	 * controller is idle, so the stream uses the new sid.
	 */
	private void respConnectDevSuccess(IoCtrlReply rtnMsg) {
		DebugLog.log(0, logTag, "respConnectDevSuccess() rtnMsg = " + rtnMsg);
		int sid = AppState.currentDevice.getSid();
		if (sid != -1) {
			UnToolClient.getInstance().disconnectDevice(sid);
		}
		AppState.currentDevice.setSid(rtnMsg.getSid());
		AppState.currentDevice.setState(2);
		requestAllConfig();
		
		AppState.setScreenState(1);
		
		// 0: 空闲
		if (videoController.getState() == 0) {
			videoController.startVideoStream();
		}
	}
	
	/**
	 * Records the failed sid, clears the current device and schedules a new search one second
	 * later.
	 */
	private void respConnectDevFail(IoCtrlReply rtnMsg) {
		DebugLog.log(0, logTag, "respConnectDevFail() rtnMsg = " + rtnMsg);
		AppState.currentDevice.setSid(rtnMsg.getSid());
		AppState.currentDevice = null;
		sendSearchDev();
	}
	
	/**
	 * Only arms the timeout; the first searchDevice call happens when message 7 fires one second
	 * later.
	 */
	private void sendSearchDev() {
		DebugLog.log(0, logTag, "sendSearchDev()");
		handler.sendEmptyMessageDelayed(7, 1000);
	}
	
	/**
	 * Requests type 41012 with no payload on the current session; it dereferences currentDevice,
	 * so a device must already be selected.
	 */
	private void requestAllConfig() {
		DebugLog.log(0, logTag, "requestAllConfig()");
		sendIOCtrlRequest(new IoCtrlMessage(
				AppState.currentDevice.getSid(),
				41012,
				null, 0));
	}
	
	private void notifyInitSucceed() {
		DebugLog.log(0, logTag, "notifyInitSucceed()");
		handler.sendEmptyMessage(5);
	}
	
	/**
	 * Sends a one-int command to the current session and does nothing when no device is selected;
	 * IntBytes packs the int into getByteLength() bytes.
	 */
	protected void sendIOCtrlMsg(int msgType, int param) {
		if (AppState.currentDevice != null) {
			DebugLog.log(1, logTag, ">>>>sendIOCtrlMsgToDevs(" + msgType + "," + param + ")");
			sendIOCtrlRequest(new IoCtrlMessage(
					AppState.currentDevice.getSid(), msgType,
					IntBytes.intToBytes(param), IntBytes.getByteLength()));
		}
	}
	
	/**
	 * Queues the request as message 4 so ActivityHandler sends it on the handler thread; a null
	 * request is dropped.
	 */
	protected void sendIOCtrlRequest(IoCtrlMessage msg) {
		if (msg != null) {
			DebugLog.log(0, logTag, "sendIOCtrlMsgToDevs() type = " + msg.getType());
			Message msgSend = handler.obtainMessage();
			msgSend.obj = msg;
			msgSend.what = 4;
			handler.sendMessage(msgSend);
		}
	}
	
	/**
	 * Creates the watcher once and registers it again on every resume; onStop unregisters it.
	 */
	private void startHomeKeyWatcher() {
		if (homeKeyWatcher == null) {
			homeKeyWatcher = new SystemDialogWatcher(this);
			homeKeyWatcher.setListener(new DeviceHomeKeyListener(this));
		}
		homeKeyWatcher.register();
	}

	private void registerWiFiConnectReceiver() {
		DebugLog.log(0, logTag, "registerWiFiConnectReceiver()");
		IntentFilter filter = new IntentFilter();  
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		// The baseline network state is taken and the receiver registered only when it is first
		// made, so later resumes compare against that first value; onDestroy unregisters it.
		if (wifiReceiver == null) {
			lastNetworkState = AppState.getCurrentNetwork(this);
			wifiReceiver = new NetworkChangeReceiver(this);
			registerReceiver(wifiReceiver, filter);
		}
	}
	
	/**
	 * Has to run before onResume, onStop or startActivity, which all use videoController. When
	 * AppState.isAppStart is false, an intent extra back = 1 skips the search and requests the
	 * configuration again. Otherwise the ssid extra selects the device and the search loop starts.
	 * When isAppStart is true, neither happens.
	 */
	protected void initVideo(View vVideo) {
		videoController = new VideoStreamController(this, this, handler, vVideo);
		
		modeManager = new ModeManager(this);
		
		if (!AppState.isAppStart) {
			if (getIntent().getIntExtra("back", -1) == 1) {
				requestAllConfig();
				AppState.setScreenState(1);
			} else {
				AppState.wifiSsid = getIntent().getStringExtra("ssid");
				sendSearchDev();
			}
		}
	}

	/**
	 * Marks the screen as hidden and opens the launcher; the launch goes through the overridden
	 * startActivity, which also stops the stream.
	 */
	protected void enterBackgroundView() {
		DebugLog.log(0, logTag, "enterBackgroundView()");
		AppState.setScreenState(0);
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}
	
	protected void takeShotCut() {
		videoController.requestShotCut();
	}
	
	protected Bitmap getShotCut() {
		return videoController.getShotCut();
	}
	
	protected boolean isInitSucceed() {
		return AppState.initSucceed;
	}
	
	protected boolean isStreaming() {
		// 2: 正在播放视频流
		return videoController.getState() == 2;
	}
	
	/**
	 * Compares the card's free space with 500; the long check below uses 1300.
	 */
	protected boolean isShortDelayReached() {
		return AppState.currentDevice != null && AppState.currentDevice.getTfRemain() >= shortDelay;
	}
	
	protected boolean isLongDelayReached() {
		return AppState.currentDevice != null && AppState.currentDevice.getTfRemain() >= longDelay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log(0, logTag, "onCreate");
		super.onCreate(savedInstanceState);
		// 这句话用来隐藏标题栏。
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
        WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "SimpleTimer");
        wl.acquire();
        wl.release();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
        keyguardLock = km.newKeyguardLock("");
        keyguardLock.disableKeyguard();
        UnToolClient.getInstance().setResultCallback(new DeviceResultCallback(this));
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.log(0, logTag, "onDestroy");
		if (homeKeyWatcher != null) {
			homeKeyWatcher = null;
		}
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
		}
		handler.removeCallbacksAndMessages(null);

		keyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		DebugLog.log(0, logTag, "onResume");
		super.onResume();

		AppState.setScreenState(1);

		if (AppState.initSucceed
				&& videoController.getState() == 0) {
			videoController.startVideoStream();
		}

		startHomeKeyWatcher();
		registerWiFiConnectReceiver();
	}
	
	@Override
	protected void onStop() {
		DebugLog.log(0, logTag, "onStop");
		super.onStop();

		// Assumes onResume has already run, since that is where homeKeyWatcher is created.
		homeKeyWatcher.unregister();
		
		if (!AppState.isAppStart
				&& videoController.getState() != 0) {
			videoController.stopVideoStream();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		DebugLog.log(0, logTag,
				"startActivity:stopVideoStream()");
		if (!AppState.isAppStart
				&& videoController.getState() != 0) {
			videoController.stopVideoStream();
		}
		super.startActivity(intent);
	}
}
