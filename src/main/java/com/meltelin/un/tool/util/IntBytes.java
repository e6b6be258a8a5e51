package com.meltelin.un.tool.util;

/**
 * One int as a 4-byte little-endian payload.
 */
public class IntBytes {

    public static int getByteLength() {
        // Always 4, the length of the array that intToBytes returns.
        return 4;
    }

    public static byte[] intToBytes(int value) {
        return LittleEndianBytes.intToBytes(value);
    }
}
