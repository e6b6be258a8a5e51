package com.obnotec.hdowl.widget;

import android.content.DialogInterface;

/**
 * Stops the loading animation when the dialog is cancelled.
 */
class LoadingCancelListener2 implements DialogInterface.OnCancelListener {

    final LoadingDialog2 dialog;

    LoadingCancelListener2(LoadingDialog2 dialog) {
        this.dialog = dialog;
    }

    public void onCancel(DialogInterface d) {
        // The animation is null until setLoading(true) has run.
        if (dialog.animation != null){
            if(dialog.animation.hasStarted()){
                dialog.animation.cancel();
            }
        }
    }
}
