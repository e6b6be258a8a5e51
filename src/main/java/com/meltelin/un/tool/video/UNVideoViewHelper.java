/*
 * Decodes each encoded frame passed to showFrame with BitmapFactory and shows it in an ImageView
 * that fills the given layout, keeping the last decoded bitmap so goShotCut can copy it. Two
 * optional listeners, set through the two setVideoViewListener overloads, hear the stream events.
 * The first decoded frame after onStreamStarted, or after an empty frame, fires onVideoShow and
 * onFirstFrame once. An empty array fires both onVideoEnd callbacks.
 */
package com.meltelin.un.tool.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltelin.un.tool.util.DebugLog;

/**
 * Shows the camera's video frames in a view inside the given layout and keeps the last frame for
 * a snapshot.
 */
public class UNVideoViewHelper {

    private final ImageView videoView;
    private VideoViewCallback viewCallback;
    private VideoStateListener stateListener;
    private Bitmap frame;
    private Bitmap shotCut;
    private boolean firstFrameShown;

    public UNVideoViewHelper(Context context, RelativeLayout layout) {
        videoView = new ImageView(context);
        videoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Index 0 puts the video below the layout's existing children, so they draw on top of it.
        layout.addView(videoView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setVideoViewListener(VideoViewCallback callback) {
        viewCallback = callback;
    }

    public void setVideoViewListener(VideoStateListener listener) {
        stateListener = listener;
    }

    /** Keeps the frame showing now as the snapshot, and tells the live view's callback. */
    public void goShotCut() {
        // The copy is a separate bitmap from the one the view shows; with no decoded frame yet,
        // the old snapshot is dropped and no callback runs.
        shotCut = frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
        if (shotCut != null && viewCallback != null) {
            viewCallback.onShotCut();
        }
    }

    public Bitmap getShotCut() {
        return shotCut;
    }

    public void onStreamStarted() {
        firstFrameShown = false;
        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
    }

    public void onStreamStopped() {
        if (stateListener != null) {
            stateListener.onVideoStopped();
        }
    }

    /** Shows one encoded frame; an empty frame ends the stream. */
    public void showFrame(byte[] data) {
        // Resetting the flag here makes the next stream's first decoded frame fire the first-frame
        // events again.
        if (data.length == 0) {
            firstFrameShown = false;
            if (viewCallback != null) {
                viewCallback.onVideoEnd();
            }
            if (stateListener != null) {
                stateListener.onVideoEnd();
            }
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // An undecodable frame leaves the previous frame on screen and kept for snapshots, and it
        // fires no event.
        if (bitmap == null) {
            DebugLog.log(3, "UNVideoViewHelper", "frame decode error");
            return;
        }
        frame = bitmap;
        videoView.setImageBitmap(bitmap);
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (viewCallback != null) {
                viewCallback.onVideoShow();
            }
            if (stateListener != null) {
                stateListener.onFirstFrame();
            }
        }
    }
}
