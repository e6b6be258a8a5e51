/*
 * Cancels the owning FileOptDialog when the bottom area of its layout is tapped.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class FileOptBottomListener implements View.OnClickListener {

    final FileOptDialog dialog;

    FileOptBottomListener(FileOptDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.cancel();
    }
}
