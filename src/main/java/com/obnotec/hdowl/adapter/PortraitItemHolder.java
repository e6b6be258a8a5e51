/*
 * Caches the tip text and check image of one PortraitSetAdapter row.
 */
package com.obnotec.hdowl.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class PortraitItemHolder {

	TextView tip;
	ImageView check;
	
}
