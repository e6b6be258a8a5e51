/*
 * Caches one file-list row's views; FileListAdapter stores it as the row's tag so a recycled row
 * can skip repeated view lookups.
 */
package com.obnotec.hdowl.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FileItemHolder {

	RelativeLayout background;
	ImageView icon,videoTag;
	TextView name;
	TextView size;
	TextView progress;
	ImageView check;
}
