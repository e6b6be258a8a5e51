/*
 * Row views that DownloadAdapter looks up once per inflated row and keeps in the row's tag for
 * reuse.
 */
package com.obnotec.hdowl.widget;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	ImageView icon;
	ImageView iconTag;
	TextView nameText;
	TextView sizeText;
	TextView speedText;
	TextView stateText;
	ImageView checkIcon;
	ProgressBar progressBar;
	RelativeLayout itemBackground;
}
