package com.obnotec.hdowl.view;

public interface FileActivityActions2 {
	void loadFiles();

	void showCurrentDialog();

	void showFileList();

	void showFileMenu();
}
