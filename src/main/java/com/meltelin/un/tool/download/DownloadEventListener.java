/*
 * Callback that receives an integer event code together with the DownloadRequest it concerns.
 */
package com.meltelin.un.tool.download;

public interface DownloadEventListener {
    
    /**
     * 事件回调
     * @param event 事件信息
     */
    public void onEvent(int event,
                        DownloadRequest download);
}
