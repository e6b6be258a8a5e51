/*
 * Confirm handler of the Wi-Fi password dialog: when validatePassword passes, it closes the dialog
 * and connects with the entered SSID and password; otherwise it only logs and the dialog stays
 * open.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.DebugLog;

class PasswordConfirmListener implements View.OnClickListener {

    final HDWiFiSelectActivity activity;

    PasswordConfirmListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean passwordCorrect = activity.passwordDialog.validatePassword();
        if (passwordCorrect) {
            DebugLog.log(0, activity.tag, "enter password correct !");
            activity.passwordDialog.dismiss();

            // SSID and password are read after dismiss, so the dialog must keep its values once
            // closed.
            String ssid = activity.passwordDialog.getSsid();
            String password = activity.passwordDialog.getPassword();
            activity.connectWifi(ssid, password);
        } else {
            DebugLog.log(0, activity.tag, "enter password error!");
        }
    }
}
