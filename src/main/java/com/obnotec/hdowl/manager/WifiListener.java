/*
 * Callbacks HDWifiManager sends for scan-list changes and connection-state changes.
 */
package com.obnotec.hdowl.manager;

public interface WifiListener {
	void onListChanged();

	void onConnectStateChanged(int type,String ssid, String password);

}
