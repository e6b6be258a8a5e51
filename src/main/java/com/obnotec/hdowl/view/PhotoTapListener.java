/*
 * Toggles the file viewer's controls on any tap on a photo page, reaching the activity through the
 * adapter; the tap coordinates are not used.
 */
package com.obnotec.hdowl.view;

import android.view.View;

import com.obnotec.soft.design.photoview.OnPhotoTapListener;
import com.meltelin.un.tool.util.DebugLog;

class PhotoTapListener implements OnPhotoTapListener {
    final ImagePagerAdapter adapter;

    PhotoTapListener(ImagePagerAdapter adapter_) {
        adapter = adapter_;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        DebugLog.log(0,"HDFileShowActivity","onPhotoTap()");
        adapter.activity.toggleControls();
    }
}
