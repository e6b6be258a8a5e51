/*
 * Forwards ViewPager events to the file viewer's handler. A selected page posts message 0 with its
 * index in arg1, which FileShowHandler turns into refreshUI(position). Any scrolling or
 * scroll-state change posts message 2 so the bars show again.
 */
package com.obnotec.hdowl.view;

import android.os.Message;

import com.meltelin.un.tool.util.DebugLog;

class PageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final HDFileShowActivity activity;

    PageChangeListener(HDFileShowActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onPageSelected(int position) {
        DebugLog.log(0,"HDFileShowActivity","onPageSelected(" + position + ")");
        Message msg = activity.handler.obtainMessage();
        msg.what = 0;
        msg.arg1 = position;
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
        // Scrolling and scroll state changes both send message 2 to show the controls.
        activity.handler.sendEmptyMessage(2);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        activity.handler.sendEmptyMessage(2);
    }
}
