/*
 * Cancel button of the share dialog: closes the fragment's confirm dialog through the owning
 * ShareDialogListener, without sharing anything.
 */
package com.obnotec.hdowl.view;

import android.view.View;

class ShareCancelClickListener implements View.OnClickListener {
    final ShareDialogListener owner;

    ShareCancelClickListener(ShareDialogListener owner_) {
        owner = owner_;
    }

    @Override
    public void onClick(View v) {
        owner.fragment.dismissDialog(owner.fragment.confirmDialog);
    }
}
