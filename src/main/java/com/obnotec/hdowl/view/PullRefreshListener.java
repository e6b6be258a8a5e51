/*
 * Starts a device file refresh when the list is pulled. In offline mode it posts a toast and
 * closes the spinner at once. Otherwise it launches a DevUpdateDataTask, unless fileListLoading is
 * already set.
 */
package com.obnotec.hdowl.view;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obnotec.hdowl.R;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final FileDevFragment fragment;

	PullRefreshListener(FileDevFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		DebugLog.logWithLine(1, "HDFileDevFragment",
				"PullToRefreshBase");
		if (AppState.offlineMode) {
			fragment.postTopToast(
					fragment.getResources().getString(R.string.device_offline), false);
			// No task will run in this case, so the spinner must be closed here.
			fragment.pullRefreshList.onRefreshComplete();
			return;
		}
		// The flag stops a second task from starting while it is set. This class only ever sets
		// it, never clears it.
		if (!fragment.fileListLoading) {
			new DevUpdateDataTask(fragment).execute();
			fragment.fileListLoading = true;
		}
	}
}
