/*
 * Forwards messages to android.util.Log at a level chosen by an integer priority, gated by one
 * global static flag.
 */
package com.meltelin.un.tool.download;

import android.util.Log;

public class DownloadLogger {
	// is logging enabled
    public static boolean enabled = true;
    
    // priority: 0-debug, 1-info, 2-warn, 3-error
    public static void log(int priority, String tag, String msg) {
        if(enabled) {
            // Priorities outside 0 to 3 are dropped without any output.
            switch(priority) {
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
}
