/*
 * Mutable record of one device: its network identity (SSID and SSID password, IP, port, sid, uid),
 * firmware version, sizes and a set of numeric settings such as quality, exposure and image
 * tuning. The constructor takes only the SSID, its password and the firmware version. It fills the
 * other fields with constants or leaves them at Java's zero default. Setters then overwrite values
 * one at a time. toString prints a fixed subset of the fields.
 */
package com.obnotec.hdowl.manager;

public class CCDevice {

	private int alarmSound;
	private int devType;
	private String firmwareVersion;
	private String ip;
	private String password;
	private int port;
	private int recordDuration;
	private int recordSound;
	private int sid;
	private String ssid;
	private int state;
	private long size;
	private String uid;
	private String ssidPassword;

	private int recordQuality;

	private int whiteBalance;

	private int language;

	private int watermark;

	private int reserved;

	private int motionDetect;

	private int alarmMode;

	private int flipMode;

	private int brightness;

	private int contrast;

	private int saturation;

	private int sharpness;

	private int rotation;

	private int reserved2;

	private int bootRecord;

	private long modifiedTime;

	private int exposure;

	private int zoom;

	private int photoQuality;

	/**
	 * tfRemain and tfTotal are not set in the constructor, so they start at 0 until their setters
	 * run.
	 */
	private long tfRemain;

	private long tfTotal;

	/**
	 * The three arguments are the only values taken from the caller; every other assigned field
	 * gets a constant.
	 */
	public CCDevice(String ssid, String ssidPassword, String firmwareVersion) {
		// sid, port and state start at -1 and ip at an empty string, rather than 0 or null, until
		// the matching setters run.
		this.sid = -1;
		this.ip = "";
		this.port = -1;
		this.state = -1;
		this.recordQuality = 0;

		this.recordDuration = 0;

		// Unlike most settings, photoQuality (2), exposure (3), bootRecord (1), watermark (1) and
		// devType (1) start non-zero.
		this.photoQuality = 2;

		this.whiteBalance = 0;

		this.exposure = 3;

		this.bootRecord = 1;

		this.recordSound = 0;

		this.language = 0;

		this.watermark = 1;

		this.devType = 1;

		this.reserved = 0;

		this.size = 0;

		this.modifiedTime = 0;

		this.motionDetect = 0;

		this.alarmSound = 0;

		this.alarmMode = 0;

		this.flipMode = 0;

		this.zoom = 0;

		this.brightness = 0;

		this.contrast = 0;

		this.saturation = 0;

		this.sharpness = 0;

		this.rotation = 0;

		this.reserved2 = 0;

		// The SSID, SSID password and firmware version are stored as given, null included;
		// setFirmwareVersion can replace the version later.
		this.ssid = ssid;
		this.ssidPassword = ssidPassword;
		this.firmwareVersion = firmwareVersion;

		// uid starts empty until setUid runs; password gets a fixed default value.
		this.uid = "";
		this.password = "12345";
	}

	public String getSsid() {
		return ssid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setSid(final int sid) {
		this.sid = sid;
	}

	public void setSize(final long size) {
		this.size = size;
	}

	public String getSsidPassword() {
		return ssidPassword;
	}

	public void setIp(final String ip) {
		this.ip = ip;
	}

	public void setState(final int state) {
		this.state = state;
	}

	public void setModifiedTime(final long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getUid() {
		return uid;
	}

	public void setRotation(final int rotation) {
		this.rotation = rotation;
	}

	public void setFirmwareVersion(final String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getPassword() {
		return password;
	}

	public void setSharpness(final int sharpness) {
		this.sharpness = sharpness;
	}

	public int getSid() {
		return sid;
	}

	public void setSaturation(final int saturation) {
		this.saturation = saturation;
	}

	public String getIp() {
		return ip;
	}

	public void setBrightness(final int brightness) {
		this.brightness = brightness;
	}

	public long getSize() {
		return size;
	}

	public void setContrast(final int contrast) {
		this.contrast = contrast;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setFlipMode(final int flipMode) {
		this.flipMode = flipMode;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setZoom(final int zoom) {
		this.zoom = zoom;
	}

	public void setAlarmMode(final int alarmMode) {
		this.alarmMode = alarmMode;
	}

	public void setAlarmSound(final int alarmSound) {
		this.alarmSound = alarmSound;
	}

	public void setMotionDetect(final int motionDetect) {
		this.motionDetect = motionDetect;
	}

	public void setRecordQuality(final int recordQuality) {
		this.recordQuality = recordQuality;
	}

	public void setRecordDuration(final int recordDuration) {
		this.recordDuration = recordDuration;
	}

	public void setPhotoQuality(final int photoQuality) {
		this.photoQuality = photoQuality;
	}

	public void setWhiteBalance(final int whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	public void setExposure(final int exposure) {
		this.exposure = exposure;
	}

	public void setRecordSound(final int recordSound) {
		this.recordSound = recordSound;
	}

	public void setLanguage(final int language) {
		this.language = language;
	}

	public void setWatermark(final int watermark) {
		this.watermark = watermark;
	}

	public void setDevType(final int devType) {
		this.devType = devType;
	}

	public long getTfRemain() {
		return tfRemain;
	}

	public void setTfRemain(final long tfRemain) {
		this.tfRemain = tfRemain;
	}

	public long getTfTotal() {
		return tfTotal;
	}

	public void setTfTotal(final long tfTotal) {
		this.tfTotal = tfTotal;
	}

	/**
	 * Leaves out size, modifiedTime, both reserved fields, the alarm and motion settings, flip,
	 * zoom, rotation, the image tuning values and the tf sizes.
	 */
	@Override
	public String toString() {
		// Keys use snake_case names such as record_quality and ssidpwd, which differ from the
		// field names.
		return "CCDevice [uid=" + this.uid + ", password=" + this.password
				+ ", ssid=" + this.ssid + ", ssidpwd=" + this.ssidPassword
				+ ", sid=" + this.sid + ", ip=" + this.ip + ", port="
				+ this.port + ", state=" + this.state + ", record_quality="
				+ this.recordQuality + ", record_duration="
				+ this.recordDuration + ", photo_quality="
				+ this.photoQuality + ", white_balance=" + this.whiteBalance
				+ ", exposure=" + this.exposure + ", boot_record="
				+ this.bootRecord + ", record_sound=" + this.recordSound
				+ ", language=" + this.language + ", watermark="
				+ this.watermark + ", dev_type=" + this.devType
				+ ", firmware_version=" + this.firmwareVersion + "]";
	}


}
