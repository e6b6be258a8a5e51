/*
 * Cancels the owning ListDialog when its cancel button is clicked.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class ListDialogCancelListener implements View.OnClickListener {

    final ListDialog dialog;

    ListDialogCancelListener(ListDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
       dialog.cancel();
    }
}
