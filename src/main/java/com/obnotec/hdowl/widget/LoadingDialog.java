/*
 * Centered dialog with a message and an image that spins while work runs, then shows a tick and a
 * cancel button. Its views exist only after onCreate, which the first show triggers, so
 * setContent, getContent and setLoading need the dialog shown first. Cancelling, such as through
 * the button, runs LoadingCancelListener, which stops a started spinner.
 */
package com.obnotec.hdowl.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class LoadingDialog extends Dialog {
	private DialogInterface.OnCancelListener cancelListener = new LoadingCancelListener(
			this);
	private Context context;
	private Button cancelButton;
	private ImageView loadingImage;
	private TextView contentText;
	/**
	 * Package-visible so the cancel listener can stop it; null until setLoading(true).
	 */
	Animation loadingAnimation;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private void initViews() {
		setContentView(R.layout.confirm_loading_dialog);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		contentText = (TextView) findViewById(R.id.content);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Full screen width taken from AppState, with the window centred.
		params.width = AppState.screenWidth;
		window.setGravity(Gravity.CENTER);
		onWindowAttributesChanged(params);
	}

	public String getContent() {
		return contentText.getText().toString();
	}

	public void setContent(String content) {
		contentText.setText(content);
	}

	public void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingImage.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.wifi_search_loading));
			// A fresh animation is loaded on each call and replaces any earlier one on the image.
			loadingAnimation = AnimationUtils.loadAnimation(context,
					R.anim.loading_animation);
			loadingImage.startAnimation(loadingAnimation);
			// The button is hidden while loading, so it can only cancel the dialog after
			// setLoading(false).
			cancelButton.setVisibility(View.GONE);
		} else {
			// Detaches the animation from the image before switching to the tick.
			loadingImage.setAnimation(null);
			if (loadingAnimation != null && loadingAnimation.hasStarted()) {
				loadingAnimation.cancel();
			}
			loadingImage.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.tick));
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the views are built, so any cancel from the button reaches it.
		this.setOnCancelListener(cancelListener);
		initViews();
	}
}
