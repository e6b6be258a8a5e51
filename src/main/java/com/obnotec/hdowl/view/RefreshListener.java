package com.obnotec.hdowl.view;

import com.handmark.pulltorefresh.library.e;
import com.handmark.pulltorefresh.library.l;

class RefreshListener implements l {

    final HDWiFiSelectActivity activity;


    RefreshListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * A pull refresh triggers a list reload through UpdateDataTask2.
     */
    @Override
    public void a(e refreshView) {
        new UpdateDataTask2(activity).execute();
    }
}
