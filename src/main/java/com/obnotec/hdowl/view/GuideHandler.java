/*
 * Handler for the guide screen that resets its back-press counter when message 1002 arrives; every
 * other message is ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler to handle some actions for HDGuideActivity
 * 
 */
class GuideHandler extends Handler {
	final HDGuideActivity activity;

	GuideHandler(HDGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity != null) {
			switch (msg.what) {
			case 1002:
				activity.backPressCount = 0;
				break;
			default:
				break;
			}
		}
	}
}
