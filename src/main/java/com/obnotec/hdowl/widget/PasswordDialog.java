/*
 * Centered dialog that asks for a Wi-Fi password for the network name shown, with cancel and
 * connect buttons. The caller supplies the connect action, and validatePassword accepts a trimmed
 * password of at least eight characters, otherwise clearing the field and showing the reason as a
 * hint. Views are built in onCreate, so setSsid and setConnectListener need the dialog created
 * first. Each show clears the field and asks for the soft keyboard shortly after.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class PasswordDialog extends Dialog {
	private Context context;
	private Button cancelButton;
	private Button connectButton;
	private TextView ssidText;
	/**
	 * Package-visible so ShowKeyboardTask can reach the field.
	 */
	EditText passwordEdit;

	public PasswordDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private void initViews() {
		setContentView(R.layout.pwdinput_dialog);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new PasswordCancelListener(this));
		connectButton = (Button) findViewById(R.id.pwdinput_connect);
		ssidText = (TextView) findViewById(R.id.pwdinput_ssid);
		passwordEdit = (EditText) findViewById(R.id.pwdinput_pwd);
		passwordEdit.setFocusable(true);
		passwordEdit.setFocusableInTouchMode(true);
		// Focus is taken as the views are built, so typing goes straight to the password.
		passwordEdit.requestFocus();
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = AppState.screenWidth;
		window.setGravity(Gravity.CENTER);
		onWindowAttributesChanged(params);
	}

	public void setConnectListener(View.OnClickListener listener) {
		connectButton.setOnClickListener(listener);
	}

	public void setSsid(String ssid) {
		ssidText.setText(ssid);
	}

	public boolean validatePassword() {
		boolean check = false;
		String pwd = getPassword();
		// Empty after trimming: the field is cleared and the not-null hint shown.
		if (pwd == null || "".equals(pwd)) {
			passwordEdit.setText("");
			passwordEdit.setHint(context.getResources().getString(
					R.string.wifi_not_null));
			passwordEdit.setFocusable(true);
		} else if (pwd.length() < 8) {
			passwordEdit.setText("");
			passwordEdit.setHint(context.getResources().getString(
					R.string.wifi_length_short));
			passwordEdit.setFocusable(true);
		} else {
			check = true;
		}
		return check;
	}

	public String getPassword() {
		// Trimmed; validatePassword checks this same text.
		return passwordEdit.getText().toString().trim();
	}

	public String getSsid() {
		return ssidText.getText().toString().trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	public void show() {
		super.show();
		// Runs after super.show, whose first call creates the views, so passwordEdit exists here;
		// a reopened dialog starts empty.
		passwordEdit.setText("");
		// The keyboard request is posted on the field to run 100 ms later rather than at once.
		passwordEdit.postDelayed(new ShowKeyboardTask(this), 100);
	}
}
