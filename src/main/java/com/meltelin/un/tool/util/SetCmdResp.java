package com.meltelin.un.tool.util;

/**
 * The answer to a setting command: 0 is success.
 */
public class SetCmdResp {

    public int value;

    public SetCmdResp(byte[] bytes) {
        // Only the first 4 bytes are read, and anything after them is ignored.
        value = LittleEndianBytes.readInt(bytes, 0);
    }
}
