/*
 * Confirm action of the exit dialog opened by ChildClickListener: closes the dialog, sends control
 * message 41008 with argument 1, shows a leaving-app loading dialog and schedules the exit.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.obnotec.hdowl.R;

/**
 * 确认退出
 */
class ExitConfirmClickListener implements View.OnClickListener {

    final ChildClickListener listener;

    ExitConfirmClickListener(ChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener.activity.confirmDialog != null) {
            listener.activity.confirmDialog.dismiss();
        }
        listener.activity.sendIOCtrlMsg(41008, 1);
        listener.activity.showLoadingDialog(listener.activity.getResources().getString(R.string.leaving_app));
        // Posts code 9 after 3000 ms; in SettingHandler, code 9 calls AppState.exitApp whether or
        // not a reply came.
        listener.activity.handler.sendEmptyMessageDelayed(9, 3000L);
    }
}
