/*
 * Centered, full-screen-width dialog with a message and one confirm button whose action the caller
 * supplies. Its views are built in onCreate, so setContent, getContent and setConfirmListener need
 * the dialog created or shown first. The dialog adds no handler of its own to the button.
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
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class MidConfirmDialog extends Dialog {

	private Button confirmButton;
	private TextView contentText;

	public MidConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	private void initViews() {
		setContentView(R.layout.mid_confirm_dialog);
		confirmButton = (Button) findViewById(R.id.confirm);
		contentText = (TextView) findViewById(R.id.content);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = AppState.screenWidth;
		window.setGravity(Gravity.CENTER);
		onWindowAttributesChanged(params);
	}

	public String getContent() {
		return contentText.getText().toString();
	}

	/**
	 * Replaces any earlier listener; the dialog does not dismiss itself on click.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		confirmButton.setOnClickListener(listener);
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
}
