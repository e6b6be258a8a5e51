package com.obnotec.hdowl.view;

class FileActivityActions implements FileActivityActions2 {
	final HDFileActivity activity;

	FileActivityActions(HDFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void loadFiles() {
		activity.dismissAllTapsLocal();
	}

	@Override
	public void showCurrentDialog() {
		activity.confirmClickReturn2(activity.tapOption);
	}

	@Override
	public void showFileList() {
		activity.chooseAllReturn2();
	}

	@Override
	public void showFileMenu() {
		activity.disChooseAllReturn2();
	}
}
