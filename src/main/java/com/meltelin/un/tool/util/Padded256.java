package com.meltelin.un.tool.util;

/**
 * 256 字节固定块，在源数据后面填充 0 至 256 字节。
 */
public class Padded256 {

    /** 固定块大小 = 0x100 = 256 字节 */
    public static int getBlockSize() {
        return 256;
    }

    /**
     * 将源数据填充至 256 字节（末尾补 0）
     * @param source 源字节数组
     * @return 256 字节数组，不足部分为 0
     */
    public static byte[] padToBlock(byte[] source) {
        byte[] padded = new byte[getBlockSize()];
        // A source longer than 256 bytes throws from arraycopy, and a null source throws too.
        System.arraycopy(source, 0, padded, 0, source.length);
        return padded;
    }
}
