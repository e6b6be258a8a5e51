/*
 * Background work for a pull-to-refresh on the device list. While the fragment is attached, it
 * calls requestFileList with the current count of device files and 4, then sleeps 1.5 s.
 * onPostExecute then closes the refresh spinner on the UI thread.
 */
package com.obnotec.hdowl.view;

import android.os.AsyncTask;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FilesListManager;
import com.meltelin.un.tool.util.DebugLog;

class DevUpdateDataTask extends AsyncTask<Void, Void, String> {

	final FileDevFragment fragment;

	DevUpdateDataTask(FileDevFragment fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		DebugLog.log(0, "HDFileDevFragment",
				"UpdateDataTask doInBackground");
		if (!fragment.isAdded())
			fragment.postTopToast(fragment.getResources()
					.getString(R.string.device_offline), false);
		else {
			try {
				// The first argument is taken from FilesListManager at call time, so it reflects
				// whatever files are already held.
				fragment.requestFileList(FilesListManager.getInstance()
						.getDevFiles().size(), 4);
				// The sleep delays onPostExecute; an interrupt only ends the wait early, and the
				// spinner still closes.
				Thread.sleep(1500L);
			} catch (InterruptedException e) {

			}
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.pullRefreshList.onRefreshComplete();
		super.onPostExecute(result);
	}
}
