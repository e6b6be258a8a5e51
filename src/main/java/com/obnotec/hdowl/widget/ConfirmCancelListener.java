/*
 * Cancels the owning ConfirmDialog when clicked; ConfirmDialog attaches it to its cancel button.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class ConfirmCancelListener implements View.OnClickListener {

    final ConfirmDialog dialog;

    ConfirmCancelListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
       dialog.cancel();
    }
}
