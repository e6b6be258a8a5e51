/*
 * A shared client that binds UNService and turns each camera request into a Messenger message for
 * it. While the service Messenger is null, init binds again and every request is logged and
 * dropped instead of queued. Service answers come back through ReplyHandler, which passes IO
 * control replies to the single result callback and video frames to the helper set by
 * startVideoStream.
 */
package com.meltelin.un.tool.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.video.UNVideoViewHelper;

/**
 * The app's side of the SDK: binds UNService and sends it the camera requests; each reply goes to
 * the one current ResultCallback.
 */
public class UnToolClient {

    private static UnToolClient instance;

    /**
     * Null means no service connection; sendToService drops requests while it stays null.
     */
    Messenger mMessenger;
    /**
     * The service answers only the Messenger given as replyTo with MSG_REGISTER; this one delivers
     * to ReplyHandler.
     */
    final Messenger replyMessenger = new Messenger(new ReplyHandler(this));
    private final MessengerConnection connection = new MessengerConnection(this);
    private ResultCallback resultCallback;
    private UNVideoViewHelper videoHelper;

    public static synchronized UnToolClient getInstance() {
        if (instance == null) {
            instance = new UnToolClient();
        }
        return instance;
    }

    /** Binds the SDK's service unless it is connected; replies arrive once it is. */
    public void init(Context context) {
        DebugLog.log(0, "UNTool", "init()");
        if (mMessenger == null) {
            context.bindService(new Intent(context, UNService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    public void searchDevice() {
        sendToService(Message.obtain(null, UNService.MSG_SEARCH));
    }

    public void connectDevice(String uid, String password) {
        Message msg = Message.obtain(null, UNService.MSG_CONNECT);
        Bundle data = new Bundle();
        data.putString("uid", uid);
        data.putString("password", password);
        msg.setData(data);
        sendToService(msg);
    }

    public void disconnectDevice(int sid) {
        // The session id rides in arg1, which the service reads for disconnect, start video and
        // stop video.
        sendToService(Message.obtain(null, UNService.MSG_DISCONNECT, sid, 0));
    }

    public void sendIOCtrlMsg(IoCtrlMessage ioCtrlMsg) {
        DebugLog.log(0, "UNTool", "sendIOCtrlMsg() " + ioCtrlMsg);
        sendToService(Message.obtain(null, UNService.MSG_IOCTRL, ioCtrlMsg));
    }

    public void startVideoStream(UNVideoViewHelper helper, int sid) {
        // The helper is set and told the stream started before the request goes out, so the first
        // frame already has somewhere to go.
        videoHelper = helper;
        helper.onStreamStarted();
        sendToService(Message.obtain(null, UNService.MSG_START_VIDEO, sid, 0));
    }

    public void stopVideoStream(int sid) {
        // The helper is told after the stop request but is not cleared, so frames that still
        // arrive keep reaching it.
        sendToService(Message.obtain(null, UNService.MSG_STOP_VIDEO, sid, 0));
        if (videoHelper != null) {
            videoHelper.onStreamStopped();
        }
    }

    private void sendToService(Message msg) {
        if (mMessenger == null) {
            DebugLog.log(3, "UNTool", "service not bound, message " + msg.what + " dropped");
            return;
        }
        try {
            mMessenger.send(msg);
        } catch (RemoteException e) {
            DebugLog.log(3, "UNTool", "send " + msg.what + " error " + e);
        }
    }

    void onIoCtrl(IoCtrlReply reply) {
        DebugLog.log(0, "UNTool", "onIoCtrl() " + reply);
        // Only the last callback set receives replies; without one, replies are only logged.
        if (resultCallback != null) {
            resultCallback.onResult(reply);
        }
    }

    void onServiceNotify() {
        DebugLog.log(0, "UNTool", "onServiceNotify() service ready");
    }

    void onVideoFrame(byte[] frame) {
        // Frames that arrive before any startVideoStream are dropped.
        if (videoHelper != null) {
            videoHelper.showFrame(frame);
        }
    }
}
