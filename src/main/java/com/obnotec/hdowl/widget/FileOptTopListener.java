/*
 * Cancels the owning FileOptDialog when the top area of its layout is tapped.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class FileOptTopListener implements View.OnClickListener {

    final FileOptDialog dialog;

    FileOptTopListener(FileOptDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.cancel();
    }
}
