/*
 * Scans for networks whose SSID starts with WifiNetwork.PREFIX_SSID and connects to one through a
 * single app-wide instance. connectWifi stores a ConnectTarget in pendingTarget. It then connects
 * at once if the SSID is in the scan list, or polls once a second through WifiHandler, with a
 * 30-second timeout. WifiReceiver updates the target's state from system broadcasts and reports
 * through notifyListeners, which ends the attempt for every type but 45057. init registers the
 * receiver, so it must run before any broadcast can be handled.
 */
package com.obnotec.hdowl.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.obnotec.hdowl.model.WifiCipher;
import com.meltelin.un.tool.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HDWifiManager {
	/**
	 * 连接检查与超时Handler
	 */
	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new WifiHandler(this);

	/** 单例实例 */
	private static HDWifiManager instance;

	/** 上下文对象 */
	private Context appContext;

	/** Wifi广播管理器 */
	private BroadcastReceiver receiver = new WifiReceiver(this);

	/** 扫描列表 */
	private List scanList = new ArrayList();

	/** 等待连接的Wifi目标 */
	ConnectTarget pendingTarget;

	/** 监听器列表 */
	private List listeners;

	/** Wifi管理器 */
	private WifiManager wifiManager;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	private HDWifiManager(Context context) {
		DebugLog.log(0, "HDWifiManager", "HDWifiManager()");
		// Only the application context is kept, so the singleton does not hold on to an Activity.
		this.appContext = context.getApplicationContext();
		this.listeners = new ArrayList();
		this.wifiManager = ((WifiManager) appContext.getSystemService(Context.WIFI_SERVICE));
	}

	/**
	 * 创建Wifi信息
	 * 
	 * @param ssid
	 *            wifi的ssid
	 * @param password
	 *            密码
	 * @param type
	 *            加密类型
	 * @return
	 */
	private WifiConfiguration createConfiguration(String ssid, String password, WifiCipher type) {
		WifiConfiguration config = new WifiConfiguration();

		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// Android expects the SSID and pre-shared key wrapped in double quotes, e.g. abc becomes
		// "abc".
		config.SSID = '"' + ssid + '"';
		config.preSharedKey = '"' + password + '"';
		// The config allows WPA and RSN with TKIP or CCMP, and is marked hidden so the system
		// probes for the SSID by name.
		config.hiddenSSID = true;
		config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		config.status = WifiConfiguration.Status.ENABLED;
		return config;

	}

	/**
	 * 获取HDWifiManager实例
	 * 
	 * @param context
	 * @return 返回HDWifiManager实例
	 */
	public static HDWifiManager getInstance(Context context) {
		if (instance == null) {
			instance = new HDWifiManager(context);
		}
		return instance;
	}

	/**
	 * 通知监听器连接状态变化
	 * 
	 * @param type
	 *            状态类型
	 * @param ssid
	 *            待连接的wifi名称
	 * @param password
	 *            密码
	 */
	void notifyListeners(int type, String ssid, String password) {
		// WifiReceiver sends 45057 while the target is still connecting, so that type keeps the
		// target and its timers. Every other type clears both.
		if (type != 45057) {
			pendingTarget = null;
			timeoutHandler.removeMessages(40962);
			timeoutHandler.removeMessages(40961);
		}

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			WifiListener listener = (WifiListener) iterator.next();
			listener.onConnectStateChanged(type, ssid, password);
		}
	}

	/**
	 * 更新Wifi扫描结果列表
	 * 
	 * @param list
	 */
	private void updateScanList(List list) {
		// A null scan result leaves the previous list unchanged. Otherwise the list is rebuilt,
		// keeping only SSIDs that start with PREFIX_SSID.
		if (list != null) {
			int level;
			scanList.clear();
			Iterator localIterator = list.iterator();
			while (localIterator.hasNext()) {
				ScanResult result = (ScanResult) localIterator.next();
				String ssid = result.SSID;
				if (ssid != null && !"".equals(ssid) && ssid.contains(WifiNetwork.PREFIX_SSID)
						&& ssid.indexOf(WifiNetwork.PREFIX_SSID) == 0) {
					boolean secure;
					String authType;
					String capabilities = result.capabilities;
					if (capabilities.contains(WifiNetwork.AUTH_WEP) || capabilities.contains(WifiNetwork.AUTH_WPA)
							|| capabilities.contains(WifiNetwork.AUTH_WPA2)) {
						secure = true;

						// WPA or WPA2 take precedence over WEP when the capabilities string lists
						// several.
						if (capabilities.contains(WifiNetwork.AUTH_WPA) || capabilities.contains(WifiNetwork.AUTH_WPA2)) {
							authType = WifiNetwork.AUTH_WPA_WPA2;
						} else if (capabilities.contains(WifiNetwork.AUTH_WEP)) {
							authType = WifiNetwork.AUTH_WEP;
						} else {
							authType = capabilities;
						}

					} else {
						secure = false;
						authType = WifiNetwork.AUTH_OPEN;
					}
					// calculateSignalLevel with 3 levels maps the RSSI to 0, 1 or 2.
					level = WifiManager.calculateSignalLevel(result.level, 3);

					WifiNetwork wifiInfo = new WifiNetwork(ssid, "", level, authType, secure);
					scanList.add(wifiInfo);
				}
			}
		}
	}

	/**
	 * 在wifiList中查找ssid是否存在
	 * 
	 * @param ssid
	 *            待查找的网络名称
	 * @return boolean
	 */
	boolean isFindDevInList(String ssid) {
		// Rebuilds the scan list through getWifiList on every call, then matches the SSID exactly.
		DebugLog.logWithLine(0, "HDWifiManager", "isFindDevInList:" + ssid);
		boolean isFind = false;
		Iterator iterator = getWifiList().iterator();
		while (iterator.hasNext()) {
			WifiNetwork wifiInfo = (WifiNetwork) iterator.next();
			if (wifiInfo.getName().equals(ssid)) {
				isFind = true;
				break;
			}
		}// end while

		return isFind;
	}

	/**
	 * 注册Wifi相关广播
	 */
	private void registerReceiver() {
		DebugLog.log(0, "HDWifiManager", "registerReceiver()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.SCAN_RESULTS");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Listens for scan results, Wi-Fi network state, supplicant state and connectivity
		// changes; WifiReceiver handles each of them.
		appContext.registerReceiver(receiver, filter);
	}

	/**
	 * 解除Wifi相关广播
	 */
	private void unregisterReceiver() {
		DebugLog.log(0, "HDWifiManager", "unregisterReceiver()");
		try
		{
			if ((receiver != null) && (appContext != null)) {
				appContext.unregisterReceiver(receiver);
			}
		}
		catch (IllegalArgumentException e) {
			// Unregistering a receiver that was never registered throws IllegalArgumentException.
			// Only that case is swallowed, so init can call this before the first registration.
			if (!e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
	}

	/**
	 * 连接wifi:挑出可用的wifiConfig;并利用networkId进行连接
	 */
	final void connectWifiInner() {
		DebugLog.logWithLine(1, "HDWifiManager", ">>connectWifiInner!");

		// Runs only while the target is still at state 0, so a later timer tick after the attempt
		// has progressed does nothing.
		if ((this.pendingTarget != null) && (this.pendingTarget.state == 0)) {
			int wifiId = this.wifiManager.getConnectionInfo().getNetworkId();
			this.wifiManager.disableNetwork(wifiId);
			this.wifiManager.disconnect();

			// When the phone is already on the target SSID, its saved config is removed so the
			// fresh one with the given password replaces it.
			if (this.pendingTarget.ssid.equals(getCurrentSsid())) {
				DebugLog.log(1, "HDWifiManager", "reconnect wifi to check the key!");
				this.wifiManager.removeNetwork(wifiId);
				this.wifiManager.saveConfiguration();
			}

			WifiConfiguration wifiConfig = createConfiguration(this.pendingTarget.ssid, this.pendingTarget.password, WifiCipher.WIFICIPHER_WPA);

			if (wifiConfig == null) {
				DebugLog.log(3, "HDWifiManager", "wifiConnect() error wificonfig null!");
			} else {
				int netId = this.wifiManager.addNetwork(wifiConfig);
				// Passing true to enableNetwork disables the other networks, so the system joins
				// this one.
				this.wifiManager.enableNetwork(netId, true);
				this.wifiManager.saveConfiguration();
			}
		}
	}

	/**
	 * wifi列表改变
	 */
	final void notifyListChanged() {
		Iterator iterator = listeners.iterator();

		while (iterator.hasNext()) {
			WifiListener listener = (WifiListener) iterator.next();
			listener.onListChanged();
		}
	}

	/**
	 * 初始化启动
	 * 
	 * @return
	 */
	public HDWifiManager init() {
		// Unregistering first keeps repeated init calls from registering the receiver twice.
		unregisterReceiver();
		registerReceiver();
		return instance;
	}

	/**
	 * 添加监听器
	 * 
	 * @param listener
	 */
	public void addListener(WifiListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 移除监听器
	 * 
	 * @param listener
	 */
	public void removeListener(WifiListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 连接Wifi
	 * 
	 * @param ssid
	 *            要连接的wifi的ssid
	 * @param password
	 *            密码
	 */
	public void connectWifi(String ssid, String password) {
		if (wifiManager.isWifiEnabled()) {
			DebugLog.log(1, "HDWifiManager", "connectWifi:" + ssid);
			// Any earlier target is replaced, and the new one starts at state 0. If Wi-Fi is off,
			// nothing happens and no listener is told.
			pendingTarget = null;
			pendingTarget = new ConnectTarget(this, ssid, password);
			if (isFindDevInList(ssid)) {
				connectWifiInner();
			} else {
				// Removing before sending keeps only one check and one timeout queued, so calling
				// connectWifi again restarts both the 1-second poll and the 30-second timeout.
				timeoutHandler.removeMessages(40961);
				timeoutHandler.sendEmptyMessageDelayed(40961, 1000L);
			}

			timeoutHandler.removeMessages(40962);
			timeoutHandler.sendEmptyMessageDelayed(40962, 30000L);
		}// wifiManager.isWifiEnabled()
	}

	/**
	 * 手机的Wifi是否打开
	 * 
	 * @return
	 */
	public boolean isWifiEnabled() {
		return this.wifiManager.isWifiEnabled();
	}

	/**
	 * 获取当前手机连接的Wifi的ssid
	 * 
	 * @return ssid
	 */
	public String getCurrentSsid() {
		WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		String ssid = wifiInfo.getSSID();
		// Drops the first and last characters when a quote is present, so the quoted form "abc"
		// becomes abc.
		if (ssid.contains("\"")) {
			ssid = (String) ssid.subSequence(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * 获取Wifi扫描结果
	 * 
	 * @return
	 */
	public List getWifiList() {
		// The returned list is the shared field and is rebuilt on each call, so callers see its
		// contents change on the next call.
		updateScanList(this.wifiManager.getScanResults());
		return this.scanList;
	}

	@Override
	protected void finalize() throws Throwable {
		// Unregisters the receiver when the instance is collected.
		DebugLog.log(0, "HDWifiManager", "HDWifiManager:finalize()");
		unregisterReceiver();
		super.finalize();
	}
}
