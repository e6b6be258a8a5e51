/*
 * Handles taps on child rows of the settings list. While offline, or before initialisation has
 * succeeded, every row except group 3 child 3 is refused with a top toast. Otherwise the portrait
 * dialog is built on demand, and group 2 child 0 opens an exit confirmation whose confirm button
 * is an ExitConfirmClickListener. That listener reaches the activity's dialogs and handler through
 * this object's activity field.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.ExpandableListView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

/**
 * 子项点击事件
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {

    /**
     * Activity whose resources, dialogs and handler are used both here and by the
     * ExitConfirmClickListener created below.
     */
    final HDSettingActivity activity;

    ChildClickListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
        DebugLog.log(0, "HDSettingActivity", "group id = " + groupPosition + " child id = " + childPosition);
        if (AppState.offlineMode) {
            // Group 3 child 3 is the only row let through offline; group 2 child 0, for example,
            // gets the offline toast and stops here.
            if (groupPosition != 3 || childPosition != 3) {
                TopToast.showTopToast(activity, activity.getResources().getString(R.string.device_offline), false);
                return false;
            }
        }
        if (!AppState.initSucceed) {
            // The same single row is exempt while the device is still preparing, so a row can be
            // blocked by either check.
            if (groupPosition != 3 || childPosition != 3) {
                TopToast.showTopToast(activity, activity.getResources().getString(R.string.device_is_preparing), false);
                return false;
            }
        }
        // The portrait dialog is created only once, while it does not exist yet.
        if (activity.portraitDialog == null) {
            activity.initPortraitDialog();
        }
        switch (groupPosition) {
            case 2: {
                switch (childPosition) {
                    case 0: {
                        String message;
                        // The confirmation text differs between offline and online mode.
                        if (AppState.offlineMode) {
                            message = activity.getResources().getString(R.string.sure_total_exit_app);
                        } else {
                            message = activity.getResources().getString(R.string.sure_total_exit_app_then_recive_nothing);
                        }
                        activity.showConfirmDialog(message, new ExitConfirmClickListener(this));
                        // Relies on showConfirmDialog having set confirmDialog before these
                        // calls.
                        activity.confirmDialog.setCancelText(activity.getResources().getString(R.string.exit_cancel));
                        activity.confirmDialog.setConfirmText(activity.getResources().getString(R.string.exit_app));
                        break;
                    }
                }
                break;
            }
        }

        // Every path returns false, including the refused rows, so the click is never reported as
        // consumed.
        return false;
    }
}
