package com.obnotec.hdowl.manager;

/**
 * WiFi对象
 *
 */
public class WifiNetwork {

	/**
	 * These are public, non-final statics, so any caller can reassign them at runtime.
	 */
	public static String PREFIX_SSID = "EPAI_";
	
	public static String AUTH_WEP = "WEP";
	public static String AUTH_WPA = "WPA";
	public static String AUTH_WPA2 = "WPA2";
	public static String AUTH_OPEN = "OPEN";
	public static String AUTH_WPA_WPA2 = "WPA/WPA2";

	/** WiFi名 */
	private String name;
	/** WiFi密码 */
	private String password;
	/** WiFi信号强度 */
	private int strength;
	/** WiFi加密方式 */
	private String auth;
	/** WiFi是否需要密码 */
	private boolean secured;

	/**
	 * 构造函数
	 *
	 * @param name
	 *            WiFi名称
	 * @param password
	 *            WiFi密码
	 * @param strength
	 *            信号强度
	 * @param auth
	 *            加密方式
	 * @param secured
	 *            是否需要密码
	 */
	public WifiNetwork(String name, String password, int strength, String auth, boolean secured) {
		// The values are stored as given. Nothing checks that secured agrees with auth or that a
		// password is present.
		this.name = name;
		this.password = password;
		this.strength = strength;
		this.auth = auth;
		this.secured = secured;
	}

	/**
	 * 获取WiFi名称
	 *
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * The text starts with "X1WiFi", not the class name, so search logs for that prefix.
	 */
	@Override
	public String toString() {
		// The password is included in the string, so logging this object prints it.
		return "X1WiFi [name=" + name + ", password=" + password + ", strength=" + strength + ", auth=" + auth + ", isSecured=" + secured + "]";
	}
}
