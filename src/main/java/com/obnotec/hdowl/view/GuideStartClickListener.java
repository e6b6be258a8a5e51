/*
 * Click handler that, for the guide start button only, opens the Wi-Fi selection screen and
 * finishes the guide screen, so going back does not return to the guide.
 */
package com.obnotec.hdowl.view;

import android.content.Intent;
import android.view.View;

import com.obnotec.hdowl.R;

/**
 * OnClickListener to start WifiSelect Activity
 * 
 */
class GuideStartClickListener implements View.OnClickListener {
	final HDGuideActivity activity;

	GuideStartClickListener(HDGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_start_btn:
			// start HDWiFiSelectActivity
			Intent wifiIntent = new Intent(activity, HDWiFiSelectActivity.class);
			activity.startActivity(wifiIntent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
