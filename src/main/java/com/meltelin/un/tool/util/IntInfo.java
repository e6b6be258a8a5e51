/*
 * Reads one little-endian int from a payload's first four bytes.
 */
package com.meltelin.un.tool.util;

public class IntInfo {

    public int value;

    public IntInfo(byte[] bytes) {
        value = LittleEndianBytes.readInt(bytes, 0);
    }
}
