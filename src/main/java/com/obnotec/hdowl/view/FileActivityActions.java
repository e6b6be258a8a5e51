package com.obnotec.hdowl.view;

class FileActivityActions implements FileActivityActions2 {
	final HDFileActivity activity;

	FileActivityActions(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void loadFiles() {
		activity.loadFiles();
	}

	@Override
	public void showCurrentDialog() {
		activity.showCurrentDialog(activity.currentFile);
	}

	@Override
	public void showFileList() {
		activity.showFileList();
	}

	@Override
	public void showFileMenu() {
		activity.showFileMenu();
	}
}
