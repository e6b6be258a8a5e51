/*
 * Runs fragment work on the handler's thread, chosen by message code: 0 refreshes the list, 1
 * deletes the selected files and 2 ends the delete; other codes are ignored.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

class LocalFragmentHandler extends Handler {
    final FileLocalFragment fragment;

    LocalFragmentHandler(FileLocalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {

        // Messages that arrive after the fragment has left its activity are dropped.
        if (fragment.getActivity() != null) {
            switch(message.what) {
            case 0:
                fragment.refreshListView();
                break;
            case 1:
                fragment.handleDeleteFiles();
                break;
            case 2:
                fragment.deleteOptEnd();
                break;

            }
        }
    }

}
