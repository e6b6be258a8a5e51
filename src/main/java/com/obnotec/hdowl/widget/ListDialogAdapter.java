/*
 * Adapter that turns each string in the owning ListDialog's items array into a centred text row.
 */
package com.obnotec.hdowl.widget;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnotec.hdowl.R;

class ListDialogAdapter extends BaseAdapter {

    final ListDialog dialog;

    ListDialogAdapter(ListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // One row per entry in items.
        return dialog.items.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item objects or ids, so click handlers should use the position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = null;
        if(convertView == null){
            // A recycled row is reused; every style property is set below on both paths, so a
            // reused view never keeps an old look.
            textView = new TextView(dialog.context);
        } else{
            textView = (TextView) convertView;
        }
        // Row height is the confirm dialog button height dimension, so rows match that dialog's
        // buttons.
        textView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) dialog.context.getResources().getDimension(R.dimen.confirm_dialog_btn_height)));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(dialog.context.getResources().getColor(R.color.black));
        // getDimensionPixelSize already returns pixels, so the size is given in px units to avoid
        // scaling it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dialog.context.getResources().getDimensionPixelSize(R.dimen.confirm_dialog_tv_textsize));
        textView.setBackgroundResource(R.drawable.video_down_item);
        textView.setText(dialog.items[position]);
        return textView;
    }
}
