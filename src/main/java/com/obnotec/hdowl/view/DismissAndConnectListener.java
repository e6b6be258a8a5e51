package com.obnotec.hdowl.view;

import android.view.View;

class DismissAndConnectListener implements View.OnClickListener {

    final HDWiFiSelectActivity activity;
    private final String ssid;

    DismissAndConnectListener(HDWiFiSelectActivity activity, String ssid) {
        this.activity = activity;
        this.ssid = ssid;
    }

    /**
     * Closes the password dialog, then shows the disconnect dialog for the stored SSID.
     */
    @Override
    public void onClick(View v) {
        activity.passwordDialog.dismiss();
        activity.showDisconnectDialog(ssid);
    }
}
