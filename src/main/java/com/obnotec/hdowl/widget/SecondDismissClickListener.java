package com.obnotec.hdowl.widget;

import android.view.View;

/**
 * Dismisses the given dialog on click.
 */
class SecondDismissClickListener implements View.OnClickListener {
	final PortraitSettingDialog dialog;

	SecondDismissClickListener(PortraitSettingDialog dialog) {
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
        dialog.dismiss();
    }
}
