package com.obnotec.hdowl.view;

import android.view.View;

class PasswordCancelListener implements View.OnClickListener {

    final HDWiFiSelectActivity activity;

    PasswordCancelListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Dismisses disconnectDialog, not a password dialog.
        activity.disconnectDialog.dismiss();
    }
}
