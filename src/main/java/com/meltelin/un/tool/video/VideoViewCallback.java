package com.meltelin.un.tool.video;

/**
 * The live view's events from UNVideoViewHelper.
 */
public interface VideoViewCallback {

    /**
     * Called once per stream, on the first decoded frame.
     */
    void onVideoShow();

    void onVideoEnd();

    /** Called when goShotCut has kept a snapshot. */
    void onShotCut();

    void onVideoPause();
}
