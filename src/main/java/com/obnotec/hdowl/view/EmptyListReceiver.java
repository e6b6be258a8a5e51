package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the viewer when the file list is empty, otherwise reloads the pages and the counter.
 */
class EmptyListReceiver extends BroadcastReceiver {
    final HDFileShowActivity activity;

    EmptyListReceiver(HDFileShowActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(activity.fileList.size() <= 0){
            activity.finish();
        }else{
            activity.pagerAdapter.notifyDataSetChanged();
            activity.handler.obtainMessage(0, activity.pager.getCurrentItem(), 0).sendToTarget();
        }

    }
}
