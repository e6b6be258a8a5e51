package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.meltelin.un.tool.util.AppState;

/**
 * Listener to handle the switch of landscape and portrait
 * 
 */
class PlayMp4OrientationListener extends OrientationEventListener {
	final HDPlayMp4Activity activity;

	/**
	 * No angles arrive until enable() is called on this listener.
	 */
	PlayMp4OrientationListener(HDPlayMp4Activity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onOrientationChanged(int orientation) {

		// The phone's auto-rotate setting allows rotation. 230–310 gives landscape, 80–100 reverse
		// landscape, and any other angle from 0 to 359 portrait. With -1 (unknown) the requested
		// orientation is left unchanged.
		if (AppState.isOrientationEnabled(activity)) {
			// At 270 the screen goes landscape, at 90 reverse landscape, and at 200 portrait.
			// Leaving a band snaps back to portrait, and the request repeats on every sensor
			// event.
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
