package com.meltelin.un.tool.util;

public class TripleIntInfo {

    public int first;

    public int second;

    public int third;

    public TripleIntInfo(byte[] bytes) {
        // Each 4-byte slot at offsets 0, 4 and 8 is read as an int.
        first = LittleEndianBytes.readInt(bytes, 0);
        second = LittleEndianBytes.readInt(bytes, 4);
        third = LittleEndianBytes.readInt(bytes, 8);
    }
}
