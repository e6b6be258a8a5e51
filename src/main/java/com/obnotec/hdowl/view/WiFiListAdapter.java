/*
 * Backs the Wi-Fi list with WifiNetwork objects set from outside. Each row shows the network name
 * and marks as selected the row whose name equals the activity's connectedSsid. getItem and
 * getItemName both return that name, which ItemClickListener uses to find the tapped SSID.
 */
package com.obnotec.hdowl.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.WifiNetwork;

import java.util.List;

class WiFiListAdapter extends BaseAdapter {

    /**
     * Raw list that must hold only WifiNetwork elements; null counts as an empty list.
     */
    private List items;
    private LayoutInflater inflater;
    final HDWiFiSelectActivity activity;

    WiFiListAdapter(HDWiFiSelectActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null when no list is set; a position outside the list throws from List.get.
     */
    public String getItemName(int position) {
        String name = null;
        if (items != null) {
            WifiNetwork info = (WifiNetwork) items.get(position);
            name = info.getName();
        }
        return name;
    }

    /**
     * Stores the reference as given; this method does not call notifyDataSetChanged.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null ? items.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        return getItemName(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell networks apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation; the text and selection state are set on every call,
        // overwriting the recycled row's old values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_child_item, null);
        }
        TextView textSSID = (TextView) convertView.findViewById(R.id.wifi_child_name);
        ImageView imageConnected = (ImageView) convertView.findViewById(R.id.wifi_child_state);
        WifiNetwork info = (WifiNetwork) items.get(position);
        String ssid = info.getName();
        textSSID.setText(ssid);
        // Calling equals on the row's name means a null connectedSsid never matches.
        imageConnected.setSelected(ssid.equals(activity.connectedSsid));
        return convertView;
    }
}
