package com.meltelin.un.tool.util;

public class IntPairInfo {

    public int first;

    public int second;

    public IntPairInfo(byte[] bytes) {
        // Reads an int from each 4-byte slot, at offsets 0 and 4.
        first = LittleEndianBytes.readInt(bytes, 0);
        second = LittleEndianBytes.readInt(bytes, 4);
    }
}
