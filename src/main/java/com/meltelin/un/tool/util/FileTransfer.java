package com.meltelin.un.tool.util;

/**
 * A file request on the card: sub-command 0 and position 0, then the file's path (264 bytes,
 * the layout of MessagePacket).
 */
public class FileTransfer {

    public static int getPacketSize() {
        return MessagePacket.getPacketSize();
    }

    public static byte[] buildPacket(byte[] path) {
        // Both leading fields are always 0, so only the path varies.
        return MessagePacket.packMessage(0, 0, path);
    }
}
