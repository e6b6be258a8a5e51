package com.meltelin.un.tool.util;

public class Padded260Info {

    public byte[] path = new byte[256];

    public int result;

    public Padded260Info(byte[] bytes) {
        // Input must hold at least 260 bytes: 256 of path plus a 4-byte result at offset 256.
        System.arraycopy(bytes, 0, path, 0, 256);
        result = LittleEndianBytes.readInt(bytes, 256);
    }

    public static int getBlockSize() {
        return 260;
    }

    public static byte[] padToBlock(byte[] source) {
        byte[] padded = new byte[260];
        // Sources over 260 bytes throw, and shorter ones are zero-filled at the end.
        System.arraycopy(source, 0, padded, 0, source.length);
        return padded;
    }

}
