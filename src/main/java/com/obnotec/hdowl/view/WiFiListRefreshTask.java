/*
 * Background task of a pull refresh: posts code 1001 so the handler reloads the Wi-Fi list, waits
 * three seconds off the main thread, then ends the refresh animation.
 */
package com.obnotec.hdowl.view;

import android.os.AsyncTask;

import com.meltelin.un.tool.util.DebugLog;

class WiFiListRefreshTask extends AsyncTask<Void, Integer, String> {

    final HDWiFiSelectActivity activity;

    WiFiListRefreshTask(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {

        DebugLog.log(0, activity.tag, "UpdateDataTask doInBackground");
        try {
            activity.handler.sendEmptyMessage(1001);
            // The sleep only keeps the spinner up while the list reloads; an interrupt just
            // shortens the wait.
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        // onPostExecute runs on the main thread, where the refresh layout may be touched.
        activity.refreshLayout.onRefreshComplete();
        super.onPostExecute(result);
    }
}
