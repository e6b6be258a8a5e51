package com.meltelin.un.tool.util;

public class TripleIntInfo {

    public int first;

    public int second;

    public int third;

    public TripleIntInfo(byte[] bytes) {
        // Only the low 16 bits of each 4-byte slot at offsets 0, 4 and 8 are read.
        first = LittleEndianBytes.readShort(bytes, 0);
        second = LittleEndianBytes.readShort(bytes, 4);
        third = LittleEndianBytes.readShort(bytes, 8);
    }
}
