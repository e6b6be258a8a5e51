/*
 * Background refresh for the local file list: doInBackground posts message 0 to the fragment's
 * handler and waits 1500 ms, then onPostExecute ends the pull-to-refresh animation on the UI
 * thread.
 */
package com.obnotec.hdowl.view;

import android.os.AsyncTask;

import com.meltelin.un.tool.util.DebugLog;

class UpdateDataTask extends AsyncTask<Void, Void, String> {
	final FileLocalFragment owner;

	UpdateDataTask(FileLocalFragment owner_){
		owner = owner_;
	}

	protected String runUpdate(Void... params) {
		DebugLog.log(0, "HDFileLocalFragment", "UpdateDataTask doInBackground");
		try {
			owner.handler.sendEmptyMessage(0);
			// An interrupted wait is ignored and the task still completes normally.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		return "";
	}

	@Override
	protected String doInBackground(Void... params) {
		return runUpdate(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onUpdateFinished(result);
		super.onPostExecute(result);
	}

	protected void onUpdateFinished(String result) {
		owner.refreshListView.onRefreshComplete();
	}
}
