/*
 * Static helpers that read and write little-endian values byte by byte.
 */
package com.meltelin.un.tool.util;

/**
 * Little-endian reads and writes of the camera's byte layouts.
 */
public class LittleEndianBytes {

    public static byte[] intToBytes(int value) {
        // intToBytes(0x12345678) gives 78 56 34 12, and readInt turns those back into 0x12345678.
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    public static short readShort(byte[] bytes, int offset) {
        return (short) ((bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8);
    }

    public static int readInt(byte[] bytes, int offset) {
        // Each byte is masked with 0xff, so 0x9A adds 154 instead of -102.
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16 | (bytes[offset + 3] & 0xff) << 24;
    }

    public static long readLong(byte[] bytes, int offset) {
        // The low half is masked so its sign cannot spread into the high 32 bits.
        return (readInt(bytes, offset) & 0xffffffffL) | (long) readInt(bytes, offset + 4) << 32;
    }
}
