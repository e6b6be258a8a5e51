package com.meltelin.un.tool.util;

/**
 * 构建 264 字节数据包。
 * 布局：[0-3] first + [4-7] second + [8-] data，其余为 0
 */
public class MessagePacket {

    public static int getPacketSize() {
        return 264;
    }

    /**
     * Only offset 0 is set, and the remaining 260 bytes stay zero.
     */
    public static byte[] packHeader(int command) {
        byte[] packet = new byte[getPacketSize()];
        byte[] commandBytes = LittleEndianBytes.intToBytes(command);
        System.arraycopy(commandBytes, 0, packet, 0, 4);
        return packet;
    }

    /**
     * 将两个 int 及 byte 数组写入到新的消息数据中。
     *
     * @param first  第一个 int，偏移 0
     * @param second 第二个 int，偏移 4
     * @param path   byte数组，按顺序填入从偏移 8 开始的位置
     * @return 264 字节数据包
     */
    public static byte[] packMessage(int first, int second, byte[] path) {
        byte[] packet = new byte[getPacketSize()];
        byte[] firstBytes = LittleEndianBytes.intToBytes(first);
        byte[] secondBytes = LittleEndianBytes.intToBytes(second);
        System.arraycopy(firstBytes, 0, packet, 0, 4);
        System.arraycopy(secondBytes, 0, packet, 4, 4);
        // The path may be at most 256 bytes (264 minus the 8-byte header), or arraycopy throws.
        System.arraycopy(path, 0, packet, 8, path.length);
        return packet;
    }
}
