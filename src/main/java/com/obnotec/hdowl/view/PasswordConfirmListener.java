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
        // An invalid password keeps the dialog open and only logs.
        boolean passwordCorrect = activity.infoDialog.validatePassword();
        if (passwordCorrect) {
            DebugLog.log(0, activity.tag, "enter password correct !");
            activity.infoDialog.dismiss();

            String ssid = activity.infoDialog.getSsid();
            String password = activity.infoDialog.getPassword();
            activity.connectWifi(ssid, password);
        } else {
            DebugLog.log(0, activity.tag, "enter password error!");
        }
    }
}
