package com.meltelin.un.tool.video;

/**
 * The live view's events from UNVideoViewHelper.
 */
public interface VideoViewCallback {

    void onVideoShow();

    void onVideoEnd();

    void onVideoError();

    void onVideoPause();
}
