/*
 * Cancel click for the download screen's exitDialog: it dismisses the dialog before finishing the
 * activity with its result.
 */
package com.obnotec.hdowl.view;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
    
    final HDDownloadActivtiy activity;
    
    DownloadCancelListener(HDDownloadActivtiy activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.exitDialog.dismiss();
        activity.finishWithResult();
    }
}
