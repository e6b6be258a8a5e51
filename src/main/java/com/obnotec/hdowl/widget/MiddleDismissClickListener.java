/*
 * Click handler that dismisses its PortraitSettingDialog, with the same effect as
 * DismissClickListener.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class MiddleDismissClickListener implements View.OnClickListener {
	final PortraitSettingDialog dialog;

	MiddleDismissClickListener(PortraitSettingDialog dialog) {
		this.dialog = dialog;
	}
	
    public void onClick(View v) {
        dialog.dismiss();
    }
}
