package com.obnotec.hdowl.view;

class FileActivityActions implements FileActivityActions2 {
	final HDFileActivity activity;

	FileActivityActions(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void loadFiles() {
		activity.dismissAllTaps();
	}

	@Override
	public void showCurrentDialog() {
		activity.confirmClickReturn(activity.tapOption);
	}

	@Override
	public void showFileList() {
		activity.chooseAllReturn();
	}

	@Override
	public void showFileMenu() {
		activity.disChooseAllReturn();
	}
}
