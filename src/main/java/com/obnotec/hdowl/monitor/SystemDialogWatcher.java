/*
 * Registers and unregisters a receiver for the close-system-dialogs broadcast and forwards
 * home-key and recent-apps events to a HomeKeyCallback.
 */
package com.obnotec.hdowl.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听home键消息类
 *
 */
public class SystemDialogWatcher {
    private Context context;
    private IntentFilter filter;
    private CloseDialogReceiver receiver;
    /**
     * Package-private so the receiver can read it on each broadcast.
     */
    HomeKeyCallback listener;

    public SystemDialogWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Does nothing until setListener has created the receiver, so setListener must be called
     * first.
     */
    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
        // Each call builds a new receiver bound to this watcher.
        receiver = new CloseDialogReceiver(this);
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Cleared so that a repeated unregister does nothing; registering again needs another
            // setListener call.
            receiver = null;
        }
    }
}
