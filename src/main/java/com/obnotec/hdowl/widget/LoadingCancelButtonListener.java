package com.obnotec.hdowl.widget;

import android.view.View;

/**
 * Cancel-button handler for WaitDialog.
 */
class LoadingCancelButtonListener implements View.OnClickListener {

    final WaitDialog dialog;

    LoadingCancelButtonListener(WaitDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // cancel() runs WaitCancelListener, which stops the animation.
        dialog.cancel();
    }
}
