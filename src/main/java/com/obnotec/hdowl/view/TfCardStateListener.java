/*
 * Reacts to device replies by reply type: two types switch to offline mode and show the disconnect
 * dialog, two others toast a card inserted or removed message, and the rest are ignored.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.ResultCallback;

class TfCardStateListener implements ResultCallback {
    final HDFileShowActivity activity;

    TfCardStateListener(HDFileShowActivity activity_) {
        activity= activity_;
    }

    @Override
    public void onResult(IoCtrlReply reply) {
        switch (reply.getIOCtrlType()) {
            // Both reply types switch to local mode and show the disconnect dialog.
            case 8196:
                case 41057:
                AppState.offlineMode = true;
                activity.showDisconnectDialog();
                break;

            case 41050:
                TopToast.showToast(activity, activity.getResources().getString(R.string.tfcard_inserted));
                
                break;
            case 41051:
                TopToast.showToast(activity, activity.getResources().getString(R.string.tfcard_removed));
                
                // In mode 1 the viewer then closes one second later through message 3, which
                // FileShowHandler handles with finish().
                if(activity.mode == 1)
                    activity.handler.sendEmptyMessageDelayed(3, 1000);
                
                break;
            default:
                break;
        }
    }
}
