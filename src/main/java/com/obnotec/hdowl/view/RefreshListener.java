/*
 * Pull-to-refresh hook for the Wi-Fi list; each pull starts a refresh task that reloads the list
 * and ends the spinner.
 */
package com.obnotec.hdowl.view;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class RefreshListener implements OnRefreshListener {

    final HDWiFiSelectActivity activity;


    RefreshListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * A pull refresh triggers a list reload through WiFiListRefreshTask.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A new task is built per pull because an AsyncTask instance can be executed only once.
        new WiFiListRefreshTask(activity).execute();
    }
}
