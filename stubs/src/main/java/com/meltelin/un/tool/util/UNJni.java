/*
 * Stand-in for the camera SDK's native library (libUNTool, reached through JNI) and the Wi-Fi
 * camera behind it. Work in progress.
 */
package com.meltelin.un.tool.util;

public class UNJni {

    private static DataCallback callback;

    public static void jni_hdInit(DataCallback cb) {
        callback = cb;
    }

    public static void jni_hdDeinit() {
        callback = null;
    }

    public static void jni_hdSearchDevice() {
    }

    public static void jni_hdConnectDevice(String uid, String password) {
    }

    public static void jni_hdDisconnectDevice(int sid) {
    }

    public static void jni_hdSendIOCtrl(int sid, int type, byte[] data, int len) {
    }

    public static void jni_hdStartVideo(int sid) {
    }

    public static void jni_hdStopVideo(int sid) {
    }

    public static void jni_hdSendAudioData(int sid, byte[] data, int len, byte[] msgBuf, int msgLen, DataCallback cb) {
    }
}
