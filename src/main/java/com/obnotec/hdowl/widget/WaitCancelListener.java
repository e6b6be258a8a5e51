/*
 * Cancel callback for WaitDialog that stops its loading animation, if one was created and has
 * started, whenever the dialog is cancelled.
 */
package com.obnotec.hdowl.widget;

import android.content.DialogInterface;

class WaitCancelListener implements DialogInterface.OnCancelListener {

    final WaitDialog dialog;

    WaitCancelListener(WaitDialog dialog) {
        this.dialog = dialog;
    }

    public void onCancel(DialogInterface d) {
        if (dialog.animation != null){
            if(dialog.animation.hasStarted()){
                dialog.animation.cancel();
            }
        }
    }
}
