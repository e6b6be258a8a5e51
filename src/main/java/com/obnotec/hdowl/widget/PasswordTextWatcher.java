package com.obnotec.hdowl.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the password field within the 63 characters a WPA passphrase may have.
 */
class PasswordTextWatcher implements TextWatcher {

	/**
	 * The dialog is not kept. The watcher works only on the Editable it is given.
	 */
	PasswordTextWatcher(PasswordDialog dialog) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 63) {
			// Pasting 70 characters keeps the first 63. This delete fires afterTextChanged again,
			// which then sees 63 and stops.
			s.delete(63, s.length());
		}
	}
}
