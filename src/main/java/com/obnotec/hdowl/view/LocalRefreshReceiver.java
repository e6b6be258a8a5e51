/*
 * On each refresh broadcast, shows the fragment's empty view when FilesListManager has no local
 * files and hides it otherwise. It then redraws the file adapter, but only once the adapter
 * exists.
 */
package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obnotec.hdowl.manager.FilesListManager;
import com.meltelin.un.tool.util.DebugLog;

class LocalRefreshReceiver extends BroadcastReceiver{
    final FileLocalFragment owner;

    LocalRefreshReceiver(FileLocalFragment owner_){
        owner = owner_;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log(0,"HDFileLocalFragment", "onReceive:onRefreshReceiver");
        boolean isEmpty = FilesListManager.getInstance().getLocalFiles().size() <= 0;
        owner.emptyView.setVisibility(isEmpty ? View.VISIBLE:View.GONE);
        if(owner.fileAdapter != null){
            owner.fileAdapter.notifyDataSetChanged();
        }
    }
}
