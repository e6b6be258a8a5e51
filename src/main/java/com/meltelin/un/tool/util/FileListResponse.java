package com.meltelin.un.tool.util;

/**
 * One part of the card's file list: totalCount and currentIndex (4 bytes each), then up to 1016
 * bytes of list text.
 */
public class FileListResponse {

    public int totalCount;

    public int currentIndex;

    public byte[] filelist = new byte[1016];

    public FileListResponse(byte[] bytes) {
        totalCount = LittleEndianBytes.readInt(bytes, 0);
        currentIndex = LittleEndianBytes.readInt(bytes, 4);
        // At most 1016 bytes are copied, and a shorter reply leaves the rest of filelist zero. For
        // example, 108 bytes fill 100.
        System.arraycopy(bytes, 8, filelist, 0, Math.min(filelist.length, bytes.length - 8));
    }

    @Override
    public String toString() {
        return "FileListResponse [totalCount=" + totalCount + ", currentIndex=" + currentIndex + "]";
    }
}
