/*
 * Click handler that dismisses the disconnect dialog only when it exists and is showing, then
 * refreshes the screen through AppState.refreshScreen even if no dialog was closed.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

class DismissClickListener implements View.OnClickListener {

    final HDSettingActivity activity;

    DismissClickListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.disconnectDialog != null && activity.disconnectDialog.isShowing()) {
            activity.disconnectDialog.dismiss();
        }
        AppState.refreshScreen(activity);
    }
}
