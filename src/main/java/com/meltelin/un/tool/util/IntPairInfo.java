package com.meltelin.un.tool.util;

public class IntPairInfo {

    public int first;

    public int second;

    public IntPairInfo(byte[] bytes) {
        // Reads a short from each 4-byte slot, so only the low 16 bits at offsets 0 and 4 are
        // used.
        first = LittleEndianBytes.readShort(bytes, 0);
        second = LittleEndianBytes.readShort(bytes, 4);
    }
}
