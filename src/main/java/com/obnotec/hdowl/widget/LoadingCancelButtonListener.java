package com.obnotec.hdowl.widget;

import android.view.View;

/**
 * Cancel-button handler for LoadingDialog2.
 */
class LoadingCancelButtonListener implements View.OnClickListener {

    final LoadingDialog2 dialog;

    LoadingCancelButtonListener(LoadingDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // cancel() runs LoadingCancelListener2, which stops the animation.
        dialog.cancel();
    }
}
