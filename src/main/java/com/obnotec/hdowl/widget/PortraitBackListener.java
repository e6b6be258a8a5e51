/*
 * Dismisses the owning PortraitSettingDialog when its back button is clicked; because it dismisses
 * rather than cancels, no cancel listener runs.
 */
package com.obnotec.hdowl.widget;

import android.view.View;

class PortraitBackListener implements View.OnClickListener {
    final PortraitSettingDialog dialog;

    PortraitBackListener(PortraitSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
