/*
 * Cancel-button handler for PasswordDialog; cancel closes the dialog and fires any cancel listener
 * set on it.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class PasswordCancelListener implements View.OnClickListener {
	final PasswordDialog dialog;

	PasswordCancelListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.cancel();
	}
}
