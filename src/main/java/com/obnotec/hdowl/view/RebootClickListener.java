/*
 * Button action of the restart dialog that SettingHandler shows for code 7: dismisses the
 * disconnect dialog if present, then exits via AppState.exitApp.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.meltelin.un.tool.util.AppState;

class RebootClickListener implements View.OnClickListener {

    final SettingHandler handler;

    RebootClickListener(SettingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        if (handler.activity.disconnectDialog != null) {
            handler.activity.disconnectDialog.dismiss();
        }
        AppState.exitApp(handler.activity);
    }
}
