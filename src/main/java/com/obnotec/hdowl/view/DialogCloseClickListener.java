/*
 * Click handler that closes the activity's confirm dialog when one exists, then exits through
 * AppState.exitApp.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

/**
 * 确认关闭
 */
class DialogCloseClickListener implements View.OnClickListener {

    final HDSettingActivity activity;

    DialogCloseClickListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
        AppState.exitApp(activity);
    }
}
