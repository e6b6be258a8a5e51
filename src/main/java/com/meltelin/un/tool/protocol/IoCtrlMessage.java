package com.meltelin.un.tool.protocol;

/**
 * An IO control request to the camera: the session, the request type and its payload.
 */
public class IoCtrlMessage {

	private int sid;
	private int type;
	private byte[] data;
	/**
	 * The payload length passed to the native send together with data. It is set by the caller,
	 * not taken from data.
	 */
	private int len;

	public IoCtrlMessage(int sid, int type, byte[] data, int len) {
		this.sid = sid;
		this.type = type;
		this.data = data;
		this.len = len;
	}

	public int getSid() {
		return sid;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public int getLen() {
		return len;
	}

	@Override
	public String toString() {
		return "IOCtrlMsg [sid=" + sid + ", type=" + type + ", len=" + len + "]";
	}
}
