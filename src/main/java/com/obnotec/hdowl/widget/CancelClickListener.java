/*
 * Click handler that cancels its LoadingDialog, so the dialog's cancel listener also runs.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final LoadingDialog dialog;

	CancelClickListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.cancel();
	}
}
