/*
 * Image-loader callbacks for one pager item: the progress bar shows while a load runs and is
 * hidden on every outcome, after which the button reappears only when showButtonWhenLoaded is set.
 * A completed load clears the damage mark for that URI in the file list under the activity's mode,
 * while an IO error sets it; other failures only log a message.
 */
package com.obnotec.hdowl.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obnotec.hdowl.manager.FilesListManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meltelin.un.tool.util.DebugLog;

/**
 * ImageLoadingListener for imageLoader
 * 
 */
class ImageLoadListener implements ImageLoadingListener {
	private final ProgressBar progressBar;
	private final ImageButton imageButton;
	/**
	 * Decides button visibility after loading ends; while a load is running the button is always
	 * hidden.
	 */
	private final boolean showButtonWhenLoaded;
	final ImagePagerAdapter owner;

	ImageLoadListener(ImagePagerAdapter owner, ProgressBar progressBar,
			ImageButton imageButton, boolean showButtonWhenLoaded) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.imageButton = imageButton;
		this.showButtonWhenLoaded = showButtonWhenLoaded;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		DebugLog.log(0, "HDFileShowActivity", "onLoadingCancelled(" + imageUri
				+ ")");
		progressBar.setVisibility(View.GONE);
		imageButton.setVisibility(showButtonWhenLoaded ? View.VISIBLE
				: View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		DebugLog.log(0, "HDFileShowActivity", "onLoadingComplete(" + imageUri
				+ ")");
		progressBar.setVisibility(View.GONE);
		imageButton.setVisibility(showButtonWhenLoaded ? View.VISIBLE
				: View.GONE);
		// 恢复为未损坏的文件
		FilesListManager.getInstance().updateDamage(owner.activity.mode, imageUri,
				false);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		DebugLog.log(0, "HDFileShowActivity", "onLoadingFailed()");
		// Stays null if the failure type matches none of the cases, and the log line then shows
		// null.
		String message = null;
		switch (failReason.getType()) {
		// Only an IO error marks the file as damaged; decoding, network, memory and unknown
		// failures leave its damage flag unchanged.
		case IO_ERROR:
			message = "Input/Output error";
			// 该文件下载失败,标记为损坏文件
			FilesListManager.getInstance().updateDamage(owner.activity.mode,
					imageUri, true);
			break;
		case DECODING_ERROR:
			message = "Image can't be decoded";
			break;
		case NETWORK_DENIED:
			message = "Downloads are denied";
			break;
		case OUT_OF_MEMORY:
			message = "Out Of Memory error";
			break;
		case UNKNOWN:
			message = "Unknown error";
			break;
		}
		DebugLog.log(3, "HDFileShowActivity",
				"onLoadingFailed( " + imageUri + " ):" + message);

		progressBar.setVisibility(View.GONE);
		imageButton.setVisibility(showButtonWhenLoaded ? View.VISIBLE
				: View.GONE);

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		DebugLog.log(0, "HDFileShowActivity", "onLoadingStarted()");
		progressBar.setVisibility(View.VISIBLE);
		imageButton.setVisibility(View.GONE);
	}
}
