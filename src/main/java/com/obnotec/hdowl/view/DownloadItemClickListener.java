/*
 * Turns a tap on a list row into a selection toggle for that row's position; the row view and id
 * are not used.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.AdapterView;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final HDDownloadActivtiy activity;
    
    DownloadItemClickListener(HDDownloadActivtiy activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.toggleSelection(position);
    }
}
