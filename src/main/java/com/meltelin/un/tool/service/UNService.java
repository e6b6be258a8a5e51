/*
 * A bound service that takes client requests as Messenger messages, handles them on the main
 * looper and turns each into one call to the native library. Native results come back through
 * onDataReceived, which wraps them as messages for the registered client. The client must send
 * MSG_REGISTER with a replyTo Messenger first; until then every answer is logged and dropped.
 */
package com.meltelin.un.tool.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DataCallback;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.LittleEndianBytes;
import com.meltelin.un.tool.util.UNJni;

/**
 * The SDK's bound service: takes the client's requests as messages, calls the native library and
 * sends each answer back (what 0 a reply, 1 the service notice, 2 a video frame).
 */
public class UNService extends Service implements DataCallback {

    /**
     * The what codes of client requests; any other value is ignored by RequestHandler.
     */
    public static final int MSG_REGISTER = 0;
    public static final int MSG_SEARCH = 1;
    public static final int MSG_CONNECT = 2;
    public static final int MSG_DISCONNECT = 3;
    public static final int MSG_IOCTRL = 4;
    public static final int MSG_START_VIDEO = 5;
    public static final int MSG_STOP_VIDEO = 6;

    private static final String TAG = "UNService";

    /** The client stays registered when the service is created again in the same process. */
    private static Messenger client;
    /**
     * Its binder is what onBind returns, so every client talks to the same RequestHandler.
     */
    private final Messenger messenger = new Messenger(new RequestHandler());

    @Override
    public void onCreate() {
        super.onCreate();
        // Hands this service to the native library as its DataCallback when the service is
        // created.
        UNJni.jni_hdInit(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // The native side is shut down before the service itself is destroyed.
        UNJni.jni_hdDeinit();
        super.onDestroy();
    }

    /** cmd 0 is a video frame (empty at the end of the stream); msgBuf holds the sid, then the uid. */
    @Override
    public void onDataReceived(int cmd, byte[] data, int size, byte[] msgBuf, int msgLen) {
        if (cmd == 0) {
            // Copies exactly size bytes into a new array, so the frame sent has the frame's length
            // rather than the buffer's.
            byte[] frame = new byte[size];
            System.arraycopy(data, 0, frame, 0, size);
            sendToClient(Message.obtain(null, 2, frame));
            return;
        }
        // With msgLen 24, sid is read from bytes 0 to 3 and the uid is the 20 bytes after them;
        // with msgLen below 4, sid is -1 and the uid is empty.
        int sid = msgLen >= 4 ? LittleEndianBytes.readInt(msgBuf, 0) : -1;
        byte[] uid = new byte[Math.max(0, msgLen - 4)];
        if (uid.length > 0) {
            System.arraycopy(msgBuf, 4, uid, 0, uid.length);
        }
        sendToClient(Message.obtain(null, 0, new IoCtrlReply(sid, uid, cmd, data, size)));
    }

    private void sendToClient(Message msg) {
        // Nothing is queued for a later client: answers sent before registration are lost.
        if (client == null) {
            DebugLog.log(3, TAG, "no client, message " + msg.what + " dropped");
            return;
        }
        try {
            client.send(msg);
        } catch (RemoteException e) {
            DebugLog.log(3, TAG, "sendToClient() " + e);
        }
    }

    private class RequestHandler extends Handler {

        RequestHandler() {
            // Ties request handling to the main thread, so native calls run one at a time in
            // arrival order.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log(0, TAG, "handleMessage what = " + msg.what);
            switch (msg.what) {
                case MSG_REGISTER:
                    // A later registration replaces the earlier client, and the notice with what 1
                    // confirms it to the new one.
                    client = msg.replyTo;
                    sendToClient(Message.obtain(null, 1));
                    break;
                case MSG_SEARCH:
                    UNJni.jni_hdSearchDevice();
                    break;
                case MSG_CONNECT:
                    // The uid and password travel in the message's data bundle, as
                    // UnToolClient.connectDevice puts them there.
                    UNJni.jni_hdConnectDevice(msg.getData().getString("uid"), msg.getData().getString("password"));
                    break;
                case MSG_DISCONNECT:
                    UNJni.jni_hdDisconnectDevice(msg.arg1);
                    break;
                case MSG_IOCTRL:
                    // The request object must come as msg.obj; its sid, type, payload and length
                    // go to the native call unchanged.
                    IoCtrlMessage request = (IoCtrlMessage) msg.obj;
                    UNJni.jni_hdSendIOCtrl(request.getSid(), request.getType(), request.getData(), request.getLen());
                    break;
                case MSG_START_VIDEO:
                    UNJni.jni_hdStartVideo(msg.arg1);
                    break;
                case MSG_STOP_VIDEO:
                    UNJni.jni_hdStopVideo(msg.arg1);
                    break;
            }
        }
    }
}
