/*
 * Maps a tapped Wi-Fi row to its SSID via the adapter and passes it to handleItemClick; the SSID
 * is null when the adapter holds no list.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * item点击
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

    final HDWiFiSelectActivity activity;

    ItemClickListener(HDWiFiSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String ssid = activity.wifiAdapter.getItemName(position);
        activity.handleItemClick(ssid);
    }
}
