/*
 * Handles taps on the device file list. It looks up the tapped FileInfo in the adapter and hands
 * it, the adapter's edit mode and a shifted index to the fragment.
 */
package com.obnotec.hdowl.view;

import android.view.View;
import android.widget.AdapterView;

import com.obnotec.hdowl.manager.FileInfo;
import com.meltelin.un.tool.util.DebugLog;

class FileItemClickListener implements AdapterView.OnItemClickListener {
	final FileDevFragment fragment;

	FileItemClickListener(FileDevFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileInfo file = (FileInfo) fragment.fileAdapter.getItem(position);
		// A null item is only logged, and the fragment is not called.
		if (file != null) {
			DebugLog.log(1, "HDFileDevFragment",
					"Local File onclick position = " + position + " name = "
							+ file.getName());
			// The index passed on is one below the list position, for example position 3 gives 2.
			int curPos = position - 1;
			fragment.onFileItemClick(fragment.fileAdapter.getEditMode(), file, curPos);
		} else
			DebugLog.log(3, "HDFileDevFragment",
					"onChildClick() return file == null!");
	}
}
