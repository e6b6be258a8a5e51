package com.meltelin.un.tool.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.meltelin.un.tool.service.UNService;

class MessengerConnection implements ServiceConnection {
    final UnToolClient client;

    MessengerConnection(UnToolClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        DebugLog.log(0, "UNTool", "onServiceConnected()");
        // A second connect keeps the first Messenger and sends no new registration.
        if (client.mMessenger == null) {
            client.mMessenger = new Messenger(service);

            try {
                // Sends MSG_REGISTER with replyTo set so the service can answer through
                // replyMessenger. After a RemoteException the next connect tries again.
                Message msg = Message.obtain(null, UNService.MSG_REGISTER);
                msg.replyTo = client.replyMessenger;
                client.mMessenger.send(msg);
            } catch (RemoteException e) {
                client.mMessenger = null;
            }
        } else {
            DebugLog.log(0, "UNTool", "onServiceConnected() mMessenger not null");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // The next connect makes a new Messenger and registers again.
        DebugLog.log(3, "UNTool", "onServiceDisconnected()");
        client.mMessenger = null;
    }
}
