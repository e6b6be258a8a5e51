/*
 * Dispatches DownloadRequest messages to the matching DownloadManager operation on the thread of
 * this Handler's Looper.
 */
package com.meltelin.un.tool.download;

import android.os.Handler;
import android.os.Message;

/**
 * DownloadRequest消息处理器
 */
class DownloadHandler extends Handler {
    
    private final DownloadManager owner;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so every
     * operation runs there.
     */
    DownloadHandler(DownloadManager owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        DownloadRequest download = (DownloadRequest) msg.obj;
        // Codes 100 to 105 map to add, start, resume, pause, finish and cancel, and any other code
        // is ignored; msg.obj is cast first, so it must be a DownloadRequest or null.
        switch(msg.what) {
        case 100:
            owner.add(download);
            break;
            
        case 101:
            owner.start(download);
            break;
            
        case 102:
            owner.resume(download);
            break;
            
        case 103:
            owner.pause(download);
            break;
            
        case 104:
            owner.finish(download);
            break;
            
        case 105:
            owner.cancel(download);
            break;
        }
    }
}
