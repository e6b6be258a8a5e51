package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

/**
 * Routes messages for the file viewer: 0 shows the page index from arg1, 1 hides the bars, 2
 * shows them, 3 closes.
 */
class FileShowHandler extends Handler {
    final HDFileShowActivity activity;

	FileShowHandler(HDFileShowActivity activity_) {
		activity = activity_;
	}

	@Override
	public void handleMessage(Message msg) {
        if(activity == null)
            return;

        switch (msg.what) {
        case 0:
            activity.refreshUI(msg.arg1);
            break;
        case 1:
            activity.dismissTipsView();
            break;
        case 2:
            activity.showTipsView();
            break;
        case 3:
            activity.finish();
            break;
        default:
            break;
        }
    }
}
