/*
 * Main-thread dispatcher of the settings activity keyed on msg.what. It refreshes the UI from
 * replies, forwards control messages to the UnToolClient singleton, hides loading dialogs, and
 * exits or kills the app. Other classes post into it, such as ExitConfirmClickListener with code 9
 * and UnToolCallbackHandler with reply type 2468. Codes without a case are ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UnToolClient;

class SettingHandler extends Handler {

    final HDSettingActivity activity;

    SettingHandler(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 0: {
                // msg.obj must be an IoCtrlReply here and an IoCtrlMessage for code 1; another
                // type throws ClassCastException.
                activity.handleRefreshUI((IoCtrlReply) msg.obj);
                break;
            }

            case 1: {
                UnToolClient.getInstance().sendIOCtrlMsg((IoCtrlMessage) msg.obj);
                break;
            }

            case 2: {
                activity.hideLoading();
                AppState.exitApp(activity);
                break;
            }

            case 3: {
                activity.hideLoading();
                break;
            }

            case 7: {
                // Reconnects first, then replaces the loading dialog with a restart notice whose
                // button, a RebootClickListener, exits the app.
                activity.reconnectDevice();

                activity.hideLoading();
                activity.showDisconnectDialog(activity.getResources().getString(R.string.reseting_success_restart_app), new RebootClickListener(this));
                break;
            }

            case 6: {
                activity.hideLoading();
                AppState.exitApp(activity);
                break;
            }

            case 9: {
                // Exits without hiding the loading dialog, unlike codes 2 and 6.
                AppState.exitApp(activity);
                break;
            }

            case 2560: {
                activity.checkNetworkChanged();
                break;
            }

            case 2468: {
                activity.hideLoading();
                // Code 2468 ends the whole process instead of calling AppState.exitApp.
                Process.killProcess(Process.myPid());
                break;
            }


            case 5: {
                activity.refreshValues();
                break;
            }

            case 8: {
                activity.sendFormatBroadcast();
            }
        }
    }
}
