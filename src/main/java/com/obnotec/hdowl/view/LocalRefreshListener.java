/*
 * Starts a background data update each time the list is pulled to refresh.
 */
package com.obnotec.hdowl.view;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class LocalRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final FileLocalFragment fragment;

    LocalRefreshListener(FileLocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new task is built for each pull.
        UpdateDataTask task = new UpdateDataTask(fragment);
        task.execute();
    }

}
