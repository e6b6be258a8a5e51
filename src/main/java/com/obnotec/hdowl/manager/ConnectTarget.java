/*
 * Pending Wi-Fi attempt: SSID, password and a state that starts at 0; WifiReceiver and WifiHandler
 * advance it.
 */
package com.obnotec.hdowl.manager;

public class ConnectTarget {
	final HDWifiManager owner;
	public int state;
	public String password; //wifi pwd
	public String ssid;
	
	ConnectTarget(HDWifiManager hdWifiManager, String ssid, String password)
    {
        owner = hdWifiManager;
        this.ssid = ssid;
        this.password = password;
        this.state = 0;
    }
}
