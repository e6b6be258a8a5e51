/*
 * Pairs a byte array with a size that starts at zero, exposed through getters.
 */
package com.meltelin.un.tool.audio;

public class AudioPacket
{
	int size = 0;
	byte[] data;
	
	public int getSize() {
		return size;
	}
	public byte[] getData() {
		return data;
	}		
	
}
