/*
 * Writes messages to Android Log at a level chosen by an int: 0 is debug, 1 info, 2 warn and 3
 * error. Any other value is dropped, and nothing is written while showLog is false.
 */
package com.meltelin.un.tool.util;

import android.util.Log;

public class DebugLog {
    /**
     * This flag is public and can be changed at runtime; setting it to false silences both
     * methods.
     */
    public static boolean showLog = true;

    public static void log(int type, String tag, String msg) {
        if (showLog) {
            switch (type) {
                case 0:
                    Log.d(tag, msg);
                    break;
                case 1:
                    Log.i(tag, msg);
                    break;
                case 2:
                    Log.w(tag, msg);
                    break;
                case 3:
                    Log.e(tag, msg);
                    break;
            }
        }
    }

    public static void logWithLine(int type, String tag, String msg) {
        if (showLog) {
            // Stack frame 1 is the caller of logWithLine, so the number shown is the line it was
            // called from, giving output such as "Line:42 ||msg".
            int lineNumber = new Throwable().getStackTrace()[1].getLineNumber();
            String PrintMsg = "Line:" + lineNumber + " ||" + msg;
            switch (type) {
                case 0:
                    Log.d(tag, PrintMsg);
                    break;
                case 1:
                    Log.i(tag, PrintMsg);
                    break;
                case 2:
                    Log.w(tag, PrintMsg);
                    break;
                case 3:
                    Log.e(tag, PrintMsg);
                    break;
            }
        }
    }
}
