/*
 * Handler for the download activity: code 40961 starts the activity's next download, 40962 shows a
 * top toast, and other codes are ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.obnotec.hdowl.widget.TopToast;

/**
 * 下载Handler
 */
class DownloadHandler extends Handler {

    final HDDownloadActivtiy activity;

    DownloadHandler(HDDownloadActivtiy activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 40961: {
                activity.downloadNext();
                break;
            }
            case 40962: {
                // msg.obj must be a String; arg1 equal to 1 sets the toast flag, any other value
                // clears it.
                TopToast.showTopToast(activity, (String) msg.obj, msg.arg1 == 1);
                break;
            }
        }
    }
}
