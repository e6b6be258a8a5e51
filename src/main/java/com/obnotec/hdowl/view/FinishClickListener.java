/*
 * Click listener that simply closes the file viewer activity it was built with.
 */
package com.obnotec.hdowl.view;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final HDFileShowActivity activity;

    FinishClickListener(HDFileShowActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
