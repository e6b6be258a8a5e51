/*
 * Reads two longs from a byte buffer: remaining capacity at offset 0 and total capacity at offset
 * 8.
 */
package com.meltelin.un.tool.util;

public class TfCapacity {

    public long remain;

    public long total;

    public TfCapacity(byte[] bytes) {
        remain = LittleEndianBytes.readLong(bytes, 0);
        total = LittleEndianBytes.readLong(bytes, 8);
    }

    @Override
    public String toString() {
        return "AW_cdr_tf_capacity [remain=" + remain + ", total=" + total + "]";
    }

}
