/*
 * Carries one I/O control reply: a session id, a uid byte array, a control type, and a payload
 * with its length.
 */
package com.meltelin.un.tool.protocol;

import java.io.UnsupportedEncodingException;

public class IoCtrlReply {
	
	private int sid;
	private byte[] uid;
	private int ioCtrlType;
	private byte[] data;
	private int len;
	
	public IoCtrlReply(int sid,byte[] uid,int ioCtrlType,byte[] data, int len){
		this.sid = sid;
		this.uid = uid;
		this.ioCtrlType = ioCtrlType;
		this.data = data;
		this.len = len;
	}
	
	public int getSid(){	
		return sid;
	}
	
	public int getIOCtrlType(){
		return ioCtrlType;
	}
	
	public byte[] getData(){
		return data;
	}
	
	public int getLen(){
		return len;
	}
	

	
	@Override
	public String toString(){
		String UID = "";
		String DATA = "";
		try {
			if(null != uid)
				UID = new String(uid,"UTF-8");
			if(null != data)
				DATA = new String(data,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			return "IOCtrlReturnMsg [sid=" + sid +
							", uid=" + UID + 
							", IOCTRLType=" + ioCtrlType+
							", data=" + DATA +
							", len=" + len + "]";
	}
}
