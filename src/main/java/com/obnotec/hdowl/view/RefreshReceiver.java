/*
 * On each broadcast it is registered for, shows the empty view when FilesListManager holds no
 * device files and hides it otherwise, then redraws the list.
 */
package com.obnotec.hdowl.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obnotec.hdowl.manager.FilesListManager;
import com.meltelin.un.tool.util.DebugLog;

class RefreshReceiver extends BroadcastReceiver {
	final FileDevFragment fragment;

	RefreshReceiver(FileDevFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log(0, "HDFileDevFragment",
				"onReceive:onRefreshReceiver");
		boolean isEmpty = FilesListManager.getInstance().getDevFiles().size() <= 0;
		// emptyView is used without a null check, so it must be set before any broadcast arrives.
		fragment.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		if (fragment.fileAdapter != null)
			fragment.fileAdapter.notifyDataSetChanged();
	}
}
