package com.obnotec.soft.design.photoview;

import android.view.View;

/**
 * A tap on the photo, at x and y as fractions of the shown photo's width and height.
 */
public interface OnPhotoTapListener {
    /**
     * Taps beside the photo give values outside 0 to 1.
     */
    public void onPhotoTap(View view, float x, float y);
}
