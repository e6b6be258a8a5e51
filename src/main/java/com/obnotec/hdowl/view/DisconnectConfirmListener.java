/*
 * Click handler that only dismisses the Wi-Fi activity's disconnect dialog; that dialog must be
 * non-null when clicked.
 */
package com.obnotec.hdowl.view;

import android.view.View;

class DisconnectConfirmListener implements View.OnClickListener {

    final HDWiFiSelectActivity activity;

    DisconnectConfirmListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.disconnectDialog.dismiss();
    }
}
