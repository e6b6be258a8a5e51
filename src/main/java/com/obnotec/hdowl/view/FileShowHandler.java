package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

/**
 * Routes messages for the file viewer: 0 selects a page index from arg1, 1 reloads pages, 2
 * toggles controls, 3 closes.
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
            HDFileShowActivity.updateIndex(activity,msg.arg1);
            break;
        case 1:
            activity.refreshPager();
            break;
        case 2:
            activity.toggleControls();
            break;
        case 3:
            activity.finish();
            break;
        default:
            break;
        }
    }
}
