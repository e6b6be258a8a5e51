/*
 * Broadcast receiver for the close-system-dialogs intent. It reads the intent's reason extra and
 * calls the owning watcher's listener: onHomeKey for the home-key reason and onRecentApps for the
 * recent-apps reason.
 */
package com.obnotec.hdowl.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听home键消息接收类
 *
 */
class CloseDialogReceiver extends BroadcastReceiver {
    final SystemDialogWatcher owner;
    final String reasonExtra;
    final String globalActions;
    final String recentApps;
    final String homeKey;

    CloseDialogReceiver(SystemDialogWatcher owner) {
        this.owner = owner;
        reasonExtra = "reason";
        globalActions = "globalactions";
        recentApps = "recentapps";
        homeKey = "homekey";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(reasonExtra);
            // An intent with no reason, or one that arrives while the watcher has no listener, is
            // dropped, and any other reason falls through both checks.
            if (reason != null) {
                if (owner.listener != null) {
                    if (reason.equals(homeKey)) {
                        owner.listener.onHomeKey();
                    } else if (reason.equals(recentApps)) {
                        owner.listener.onRecentApps();
                    }
                }
            }
        }
    }
}
