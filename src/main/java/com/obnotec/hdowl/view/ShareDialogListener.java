package com.obnotec.hdowl.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obnotec.hdowl.R;

/**
 * Turns a pick in the share list into a confirm dialog; confirming runs ShareClickListener with
 * the pick and intent, cancelling runs ShareCancelClickListener.
 */
class ShareDialogListener implements AdapterView.OnItemClickListener {

    final FileLocalFragment fragment;
    private final Intent shareIntent;

    ShareDialogListener(FileLocalFragment fragment,Intent intent) {
        this.fragment = fragment;
        this.shareIntent = intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The share list closes before the confirm dialog opens, so only one dialog is on screen.
        fragment.dismissDialog(fragment.shareDialog);
        fragment.showConfirmDialog(fragment.getResources().getString(R.string.note_content),
                new ShareClickListener(this, position,shareIntent),
                new ShareCancelClickListener(this));

    }

}
