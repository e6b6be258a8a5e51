/*
 * Runs on a worker thread over the fragment's selected files. For each file it sends an IO control
 * request of type 41004, carrying the file's UTF-8 location padded to a fixed block. It then
 * removes that file's cached copy from devFilePath, and once all files are done it schedules
 * message 5 on the fragment's handler.
 */
package com.obnotec.hdowl.view;

import java.io.File;
import java.io.UnsupportedEncodingException;

import com.obnotec.hdowl.manager.FileInfo;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.Padded256;

class DeleteFilesTask implements Runnable {
	final FileDevFragment fragment;

	DeleteFilesTask(FileDevFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		DebugLog.log(0, "HDFileDevFragment", "handleDeleteFiles()");
		// The size of selectedFiles is read again on every pass, so the list must stay unchanged
		// while this loop runs.
		for (int curPos = 0; curPos < fragment.selectedFiles.size(); curPos++) {
			FileInfo file = (FileInfo) fragment.selectedFiles.get(curPos);
			try {
				byte[] name = file.getLocation().getBytes("UTF-8");
				IoCtrlMessage requestMsg = new IoCtrlMessage(
						AppState.currentDevice.getSid(),
						41004, Padded256
								.padToBlock(name), Padded256.getBlockSize());
				fragment.sendIoCtrlMessage(requestMsg);
				// Waits 50 ms between requests. An interrupt is only printed, and the file still
				// goes on to the local cleanup below.
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				DebugLog.log(
						3,
						"HDFileDevFragment",
						"handleDeleteFiles() filename = " + file.getLocation()
								+ " getbytes error!");
				// A location that cannot be encoded skips both the request and the local cleanup
				// for that file.
				continue;
			}
			// The cached copy is kept while a copy exists in the download folder
			if (new File(AppState.localFilePath + "/" + file.getName()).exists()) {
				continue;
			}
			// Only files with no copy in localFilePath reach this point, so a file is removed from
			// devFilePath only when localFilePath has no copy of it.
			File localF = new File(AppState.devFilePath + "/" + file.getName());
			if (localF.exists())
				localF.delete();
		}
		// Fires one second after the last file; FragmentHandler maps code 5 to onDeleteFinished.
		fragment.handler.sendEmptyMessageDelayed(5,
				1000L);
	}
}
