/*
 * Receives the IoCtrlReply object that answers a command.
 */
package com.meltelin.un.tool.util;

import com.meltelin.un.tool.protocol.IoCtrlReply;

public interface ResultCallback {
    /**
     * 命令回复结果使用该回调
     * @param ioCtrlReply 命令回复对象
     */
    void onResult(IoCtrlReply ioCtrlReply);

}
