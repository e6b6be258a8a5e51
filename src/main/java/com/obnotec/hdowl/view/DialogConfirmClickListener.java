/*
 * Confirm button of the file viewer's disconnect dialog: it dismisses the dialog if it is still
 * showing, then has AppState refresh the screen for that activity.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

class DialogConfirmClickListener implements View.OnClickListener {
    final HDFileShowActivity activity;

    DialogConfirmClickListener(HDFileShowActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(View v) {
        if (activity.disconnectDialog != null && activity.disconnectDialog.isShowing())
            activity.disconnectDialog.dismiss();

        AppState.refreshScreen(activity);
    }
}
