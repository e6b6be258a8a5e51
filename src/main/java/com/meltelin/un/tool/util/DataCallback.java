/*
 * Callback that receives a command code with its data and message buffers and their lengths.
 */
package com.meltelin.un.tool.util;

public interface DataCallback {

    /**
     * 数据回调
     */
    void onDataReceived(int cmd, byte[] data, int size, byte[] msgBuf, int msgLen);

}
