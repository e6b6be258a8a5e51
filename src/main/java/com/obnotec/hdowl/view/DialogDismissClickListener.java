/*
 * Click handler that dismisses the confirm dialog if it has been created, then exits the app
 * through AppState.exitApp; a null dialog is simply skipped.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

class DialogDismissClickListener implements View.OnClickListener {

    final HDSettingActivity activity;

    DialogDismissClickListener(HDSettingActivity activity) {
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
