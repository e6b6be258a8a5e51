/*
 * Logs the video controller's state: states 0, 1, 2 and 4 are logged by name, and other values log
 * nothing. Each run reposts itself through scheduleStateCheck, so it repeats every 500 ms until
 * stopStateCheck removes it or the handler is cleared.
 */
package com.obnotec.hdowl.view;

import com.meltelin.un.tool.util.DebugLog;

class StateMonitor implements Runnable {
    final VideoStreamController owner;

    StateMonitor(VideoStreamController controller) {
        owner = controller;
    }

    @Override
    public void run() {
        switch (owner.getState()) {
        case 0:
            DebugLog.log(1, "HDproActivity",
                    "mediaState:ON_IDLE");
            break;
        case 1:
            DebugLog.log(1, "HDproActivity",
                    "mediaState:ON_PREPARE_STREAM");
            break;
        case 2:
            DebugLog.log(1, "HDproActivity",
                    "mediaState:ON_START_STREAM");
            break;
        case 4:
            DebugLog.log(1, "HDproActivity",
                    "mediaState:ON_STOP_STREAM");
            break;
        }
        owner.scheduleStateCheck();
    }

}
