package com.meltelin.un.tool.util;

/**
 * 构建双 int 数据包：first(4B) + second(4B)
 */
public class IntPairPacket {

    /** 数据包总长度 = 8 字节 */
    public static int getPacketSize() {
        return 8;
    }

    /**
     * 构建数据包
     * @param first  第一个 int，偏移 0
     * @param second 第二个 int，偏移 4
     * @return 8 字节数据包
     */
    public static byte[] pack(int first, int second) {
        byte[] packet = new byte[getPacketSize()];
        byte[] firstBytes = LittleEndianBytes.intToBytes(first);
        byte[] secondBytes = LittleEndianBytes.intToBytes(second);
        // Each int takes 4 bytes, e.g. pack(1, 2) gives 01 00 00 00 02 00 00 00.
        System.arraycopy(firstBytes, 0, packet, 0, 4);
        System.arraycopy(secondBytes, 0, packet, 4, 4);
        return packet;
    }
}
