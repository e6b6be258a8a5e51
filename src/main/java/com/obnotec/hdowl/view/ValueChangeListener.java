/*
 * Turns a slider position change into code 4 on the activity handler, with the index in arg1 and
 * the new value in arg2, so the change is handled on the handler's thread.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.obnotec.hdowl.widget.OnPositionChangeListener;

/**
 * 位置移动
 */
class ValueChangeListener implements OnPositionChangeListener {

    final HDSettingActivity activity;

    ValueChangeListener(HDSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int index, int value) {
        Message msg = activity.handler.obtainMessage();
        msg.what = 4;
        msg.arg1 = index;
        msg.arg2 = value;
        activity.handler.sendMessage(msg);
    }
}
