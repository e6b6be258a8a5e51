/*
 * Caches the background, icon, title, size text and toggle button of one list row for reuse.
 */
package com.obnotec.hdowl.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ToggleItemHolder {

	RelativeLayout background;
	ImageView icon;
	TextView title;
	TextView size;
	ToggleButton toggle;
}
