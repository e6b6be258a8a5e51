/*
 * Shows a status banner with a success or failure icon below the title bar, added straight to the
 * WindowManager, and takes it down three seconds after the latest show. One banner exists at a
 * time in the static instance, and the static showing flag tracks whether its view is attached. A
 * show for the same context reuses it and only updates text and icon, while another context gets a
 * new banner. showToast and showSystemToast instead reuse one system Toast and update its text.
 */
package com.obnotec.hdowl.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;

public class TopToast {

	private Context context;
	private View view;
	private WindowManager windowManager;
	public static TopToast instance = null;
	/**
	 * Guards addView and removeView so the view is never added or removed twice.
	 */
	public static boolean showing = false;
	private WindowManager.LayoutParams params;
	private TextView messageText;
	private ImageView iconView;
	/**
	 * Created once with the first context and duration; later calls only change its text, so the
	 * first duration stays.
	 */
	private static Toast toast = null;
	/**
	 * Bound to the looper of the thread that first loads this class.
	 */
	private static Handler handler = new Handler();
	private static Runnable runnable = new HideToastTask();

	private TopToast(Context context, String message, boolean isSuccess) {
		this.context = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		view = View.inflate(context, R.layout.top_toast, null);
		messageText = (TextView) view.findViewById(R.id.toast_tips);
		iconView = (ImageView) view.findViewById(R.id.toast_icon);
		updateContent(context, message, isSuccess);
		initLayoutParams();
	}

	public static void hideTopToast() {
		// Drops the pending hide as well, so it cannot fire after this removal.
		if (showing && instance != null) {
			handler.removeCallbacks(runnable);
			instance.removeFromWindow();
		}
	}

	public static void showToast(Context context, String message) {
		showSystemToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showSystemToast(Context context, String message,
			int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, message, duration);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public static void showTopToast(Context context, String message,
			boolean isSuccess) {
		// Drops any pending hide so the three-second timer restarts from this show.
		handler.removeCallbacks(runnable);
		if (instance == null) {
			instance = new TopToast(context, message, isSuccess);
		} else {
			// A different context gets a new banner, since the view and WindowManager belong to
			// the old one, which is taken down first.
			if (context != instance.context) {
				instance.removeFromWindow();
				instance = new TopToast(context, message, isSuccess);
			} else {
				instance.messageText.setText(message);
				if (isSuccess) {
					instance.iconView.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.tips_success));
				} else {
					instance.iconView.setBackgroundDrawable(context
							.getResources().getDrawable(R.drawable.tips_fail));
				}
			}
		}
		// Posted before addToWindow, which does nothing when the banner is already showing.
		handler.postDelayed(runnable, 3000);
		instance.addToWindow();
	}
	
	private void initLayoutParams() {
		params = new WindowManager.LayoutParams();
		params.height = (int) context.getResources().getDimension(R.dimen.x1toast_height);
		params.width = AppState.screenWidth;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = R.style.toast_view_anim;
		// A TYPE_TOAST window that takes no focus or touches, so input passes to the app beneath;
		// it keeps the screen on while shown.
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.gravity =  Gravity.FILL_HORIZONTAL | Gravity.TOP;
		// Offset down by the title height so the banner sits under the title bar.
		params.y = (int) context.getResources().getDimension(R.dimen.title_height);
	}

	private void updateContent(Context context, String message,
			boolean isSuccess) {
		messageText.setText(message);
		if (isSuccess) {
			iconView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.tips_success));
		} else {
			iconView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.tips_fail));
		}
	}

	private void addToWindow() {
		if (!showing) {
			windowManager.addView(view, params);
			showing = true;
		}
	}

	/**
	 * Package-visible for HideToastTask.
	 */
	final void removeFromWindow() {
		if (showing) {
			// Removal failures are printed and ignored, and showing is cleared either way.
			try {
				windowManager.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			showing = false;
		}
	}

}
