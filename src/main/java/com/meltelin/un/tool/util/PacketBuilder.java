package com.meltelin.un.tool.util;

/**
 * 构建 36 字节的数据包
 * 6 个 int 按逆序写入前 24 字节，其后 12 字节为 0
 */
public class PacketBuilder {

    /** 数据包总长度：24 + 4 + 4 + 4 = 36 字节 */
    public static int getPacketSize() {
        return 36;
    }

    /**
     * 构建数据包
     * @param year   (offset 20)
     * @param month  (offset 16)
     * @param day    (offset 12)
     * @param hour   (offset 8)
     * @param minute (offset 4)
     * @param second (offset 0)
     * @return 36 字节数据包
     */
    public static byte[] buildPacket(int year, int month, int day, int hour, int minute, int second) {
        // Layout is six ints in reverse argument order, so second lands at offset 0 and year at
        // offset 20; bytes 24 to 35 stay zero.
        byte[] packet = new byte[getPacketSize()];
        System.arraycopy(LittleEndianBytes.intToBytes(second), 0, packet, 0, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(minute), 0, packet, 4, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(hour), 0, packet, 8, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(day), 0, packet, 12, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(month), 0, packet, 16, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(year), 0, packet, 20, 4);
        // These three writes only repeat the zeros a new array already holds, keeping the 36-byte
        // layout visible.
        System.arraycopy(LittleEndianBytes.intToBytes(0), 0, packet, 24, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(0), 0, packet, 28, 4);
        System.arraycopy(LittleEndianBytes.intToBytes(0), 0, packet, 32, 4);
        return packet;
    }
}
