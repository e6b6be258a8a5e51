/*
 * Copies one fixed 84-byte entry out of a LAN search result buffer: 64 bytes of UID, then 16 of
 * IP, then the port at offset 80 of the entry. Entry index 2 starts at byte 168.
 */
package com.meltelin.un.tool.util;

public class LanSearchDevice {

    public byte[] uid = new byte[64];

    public byte[] ip = new byte[16];

    public short port;

    public LanSearchDevice(byte[] bytes, int index) {
        System.arraycopy(bytes, getEntrySize() * index, uid, 0, uid.length);
        System.arraycopy(bytes, getEntrySize() * index + uid.length, ip, 0, ip.length);
        port = LittleEndianBytes.readShort(bytes, getEntrySize() * index + uid.length + ip.length);
    }

    public static int getEntrySize() {
        return 84;
    }

    @Override
    public String toString() {
        // trim strips the trailing zero padding from the fixed-size byte buffers before printing.
        return "LanSearchInfo [UID=" + new String(uid).trim() + ", IP=" + new String(ip).trim() + ", port=" + port + "]";
    }
}
