package com.meltelin.un.tool.video;

/**
 * The playback's events from UNVideoViewHelper.
 */
public interface VideoStateListener {

    /**
     * Called once per stream, for the first frame that decodes.
     */
    void onFirstFrame();

    void onVideoStarted();

    void onVideoEnd();

    void onVideoStopped();
}
