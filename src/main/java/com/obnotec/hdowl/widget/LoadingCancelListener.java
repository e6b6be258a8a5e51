/*
 * Cancel listener that stops the LoadingDialog's spinner animation when the dialog is cancelled,
 * if that animation has started.
 */
package com.obnotec.hdowl.widget;

import android.content.DialogInterface;

class LoadingCancelListener implements DialogInterface.OnCancelListener {
	final LoadingDialog dialog;

	LoadingCancelListener(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	public void onCancel(DialogInterface dialog) {
		// loadingAnimation stays null until setLoading(true) runs, hence the null check.
		if (this.dialog.loadingAnimation != null
				&& this.dialog.loadingAnimation.hasStarted()) {
			this.dialog.loadingAnimation.cancel();
		}
	}
}
