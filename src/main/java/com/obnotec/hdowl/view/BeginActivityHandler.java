/*
 * Handler for the start screen: message 0 calls goNext on the activity, and other messages or a
 * null activity are ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

class BeginActivityHandler extends Handler {
	final HDBeginActivity activity;

    BeginActivityHandler(HDBeginActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
        if(activity == null)
            return;

        switch (msg.what) {
        case 0:
            activity.goNext();
            break;

        default:
            break;
        }
    }
}
