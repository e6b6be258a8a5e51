package com.obnotec.hdowl.widget;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Posted on the password field after a show; opens the soft keyboard for it.
 */
class ShowKeyboardTask extends TimerTask {
	final PasswordDialog dialog;

	ShowKeyboardTask(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		InputMethodManager imManager = (InputMethodManager) dialog.passwordEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imManager.showSoftInput(dialog.passwordEdit, 0);

	}
}
