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
     * Closes the password-error dialog, then asks the password of the stored SSID again.
     */
    @Override
    public void onClick(View v) {
        activity.passwordErrorDialog.dismiss();
        HDWiFiSelectActivity.showPasswordInput(activity, ssid);
    }
}
