package com.obnotec.hdowl.view;

import android.os.AsyncTask;

import com.meltelin.un.tool.util.DebugLog;

class UpdateDataTask2 extends AsyncTask<Void, Integer, String> {

    final HDWiFiSelectActivity activity;

    UpdateDataTask2(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {

        // Queues a list reload at once, then waits 3000 ms so the refresh indicator stays visible
        // before onPostExecute ends it.
        DebugLog.log(0, activity.tag, "UpdateDataTask doInBackground");
        try {
            activity.handler.sendEmptyMessage(1001);
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }
        return "";
    }

    @Override
    protected void onPostExecute(String paramString) {
        activity.refreshLayout.onRefreshComplete();
        super.onPostExecute(paramString);
    }
}
