/*
 * Maps device rotation to a requested screen orientation when the app allows rotation: 230 to 310
 * degrees gives landscape, 80 to 100 reverse landscape, other angles portrait.
 */
package com.obnotec.hdowl.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.meltelin.un.tool.util.AppState;

/**
 * OrientationListener for HDMainActivity
 * 
 */
class OrientationListener extends OrientationEventListener {
	final HDMainActivity activity;

	OrientationListener(HDMainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {

		if (AppState.isOrientationEnabled(activity)) {
			if (orientation >= 230 && orientation <= 310) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation >= 80 && orientation <= 100) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else if (orientation >= 0) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
}
