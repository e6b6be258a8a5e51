/*
 * Holds the device and local media lists. Each side has a full list plus photo (type 0) and video
 * (type 1) sublists that share the same FileInfo objects. addDevFiles parses the device's listing
 * text into the device lists, and refreshLocalFiles rebuilds the local lists from the local
 * folder. Removal, damage marking and state refresh find entries by name and update both the full
 * list and the typed list. A list change ends with a broadcast, which is sent only after
 * setContext has been called.
 */
package com.obnotec.hdowl.manager;

import android.content.Context;
import android.content.Intent;

import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FilesListManager {

	private List devVideoFiles;
	private List devPhotoFiles;
	private List devFiles;
	private List localVideoFiles;
	private List localPhotoFiles;
	private List localFiles;

	private static String TAG = "FilesListManager";
	private static FilesListManager instance = new FilesListManager();
	private Context context;

	private FilesListManager() {
		devFiles = new ArrayList();
		devVideoFiles = new ArrayList();
		devPhotoFiles = new ArrayList();

		localFiles = new ArrayList();
		localVideoFiles = new ArrayList();
		localPhotoFiles = new ArrayList();
	}

	/**
	 * Returns the position of the first entry whose string form contains fileName, or -1. This is
	 * a substring match, so a.mp4 also hits an entry containing aa.mp4.
	 */
	private int indexOfFile(List list, String fileName) {
		for (int i = 0; i < list.size(); i++) {
			FileInfo fileInfo = (FileInfo) list.get(i);
			if (fileInfo.toString().contains(fileName)) {
				return i;
			}
		}
		return -1;
	}

	public static FilesListManager getInstance() {
		return instance;
	}

	/**
	 * Only the first match is changed; the flag is stored through setDamaged. Returns null if no
	 * entry matches.
	 */
	private FileInfo markDamaged(List list, String fileName, boolean isDamage) {
		FileInfo file = null;
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			FileInfo next = (FileInfo) iterator.next();
			if (next.toString().contains(fileName)) {
				next.setDamaged(isDamage);
				file = next;
				DebugLog.log(2, TAG, "file=" + fileName + " ||isDamage=" + isDamage);
				break;
			}
		}
		return file;
	}

	/**
	 * Mode 0 sends the local refresh action and mode 1 the device one; any other mode sends an
	 * intent with no action.
	 */
	private void sendChangeBroadcast(int mode) {
		DebugLog.log(0, TAG, "sendChangeBroadcast()");
		if (this.context == null) {
			DebugLog.log(3, TAG, "sendChangeBroadcast():error FilesListManager had not init!!!");
			return;
		}

		Intent intent = new Intent();
		switch (mode) {
			case 0:
				intent.setAction("refresh_list_filter_local");
				break;
			case 1:
				intent.setAction("refresh_list_filter_dev");
				break;
		}
		context.sendBroadcast(intent);
	}

	private void removeTypeFile(FileInfo file) {
		DebugLog.log(0, TAG, "removeTypeFile()");
		if (file == null) {
			return;
		}
		// Type 0 searches devPhotoFiles and type 1 searches devVideoFiles. Only the first entry
		// with an equal name is removed, and the loop stops right after so the iterator is not
		// advanced on a changed list.
		if (file.getType() == 0) {
			Iterator iterator = devPhotoFiles.iterator();
			while (iterator.hasNext()) {
				FileInfo next = (FileInfo) iterator.next();
				if (next.getName().equals(file.getName())) {
					devPhotoFiles.remove(next);
					return;
				}
			}
		}

		if (file.getType() == 1) {
			Iterator iterator = devVideoFiles.iterator();
			while (iterator.hasNext()) {
				FileInfo next = (FileInfo) iterator.next();
				if (next.getName().equals(file.getName())) {
					devVideoFiles.remove(next);
					break;
				}
			}
		}
	}

	/**
	 * The test is the reverse of indexOfFile: fileName must contain the entry's name, so a full
	 * path such as dir/a.mp4 finds the entry a.mp4. Returns the first hit, or null.
	 */
	private FileInfo findDevFile(String fileName) {
		FileInfo file = null;
		Iterator iterator = devFiles.iterator();
		while (iterator.hasNext()) {
			FileInfo next = (FileInfo) iterator.next();
			if (fileName.contains(next.getName())) {
				file = next;
				break;
			}
		}
		return file;
	}

	/**
	 * State becomes 0 when neither file exists and 1 when only the file under devFilePath exists.
	 * It becomes 2 whenever the file under localFilePath exists, because that check runs last. A
	 * null entry is ignored.
	 */
	private void updateFileState(FileInfo fileInfo) {
		if (fileInfo != null) {
			String localFile = AppState.localFilePath + File.separator + fileInfo.getName();
			String devFile = AppState.devFilePath + File.separator + fileInfo.getName();
			int state = 0;

			if (new File(devFile).exists()) {
				state = 1;
			}
			if (new File(localFile).exists()) {
				state = 2;
			}
			fileInfo.setState(state);
		}
	}

	/**
	 * Looks up the last path segment of the location, e.g. x/y/a.mp4 looks up a.mp4 in
	 * devVideoFiles.
	 */
	public int getDevVideoIndex(FileInfo item) {
		String[] nameArray = item.getLocation().split("/");
		String fileName = nameArray[nameArray.length - 1];
		return indexOfFile(devVideoFiles, fileName);
	}

	/**
	 * fileName is cut to its last path segment first. Mode 0 marks the local lists and mode 1 the
	 * device lists. The typed list matching the found entry's type gets the same flag. If the full
	 * list has no match, no typed list is changed.
	 */
	public void updateDamage(int mode, String fileName, boolean isDamage) {
		String[] nameArray = fileName.split("/");
		fileName = nameArray[nameArray.length - 1];
		switch (mode) {
			case 0: {
				FileInfo localfile = markDamaged(localFiles, fileName, isDamage);
				if (localfile != null) {
					if (localfile.getType() == 1) {
						markDamaged(localVideoFiles, fileName, isDamage);
						return;
					}

					if (localfile.getType() == 0) {
						markDamaged(localPhotoFiles, fileName, isDamage);
						return;
					}
				}

				break;
			}
			case 1: {
				FileInfo file = markDamaged(devFiles, fileName, isDamage);
				if (file != null) {
					if (file.getType() == 1) {
						markDamaged(devVideoFiles, fileName, isDamage);
						return;
					}

					if (file.getType() == 0) {
						markDamaged(devPhotoFiles, fileName, isDamage);
						return;
					}
				}
				break;
			}

			default: {
				DebugLog.log(2, TAG, "Unkown mode in filelist!");
				return;
			}
		}
	}

	public void setContext(Context contex) {
		this.context = contex;
	}

	/**
	 * 解析设备文件列表，添加数据到 devFiles中
	 *
	 * @param response
	 */
	public boolean addDevFiles(String response) {
		boolean flag = false;
		DebugLog.log(0, TAG, "addMoreDevFile");

		// Entries have the form name:size and are separated by semicolons, e.g.
		// a.jpg:100;b.mp4:200 gives two entries. Pieces without a colon or with fewer than two
		// parts are skipped.
		String[] fileMap = response.split(";");

		String url = "http://" + AppState.currentDevice.getIp() + ":80";

		// The length is zero only when the response holds nothing but separators, such as ";;". In
		// that case no broadcast is sent and false is returned.
		if (fileMap.length > 0) {
			for (int i = 0; i < fileMap.length; ++i) {
				if (fileMap[i].contains(":") && !"".equals(fileMap[i])) {
					String[] fileInfo = fileMap[i].split(":");
					if (fileInfo.length >= 2) {
						String fileName = fileInfo[0];
						// A non-numeric size throws NumberFormatException out of the method,
						// keeping the entries added before it and sending no broadcast.
						long fileSize = Long.parseLong(fileInfo[1]);
						FileInfo file = new FileInfo(fileName);
						file.setSize(fileSize);
						file.setUrl(url + file.getLocation());
						updateFileState(file);
						// Every parsed entry goes into devFiles. Only types 0 and 1 also join a
						// typed list, and only videos get a thumbnail URL and a local thumbnail
						// path.
						switch (file.getType()) {
							case 0:
								this.devPhotoFiles.add(file);
								break;
							case 1:
								String thumbnail = AppState.getThumbName(file.getName());
								String thumbNailUrl = url + "//mnt/extsd/video/.thumb/" + thumbnail + ".bmp";
								file.setThumbLocal(AppState.thumbPath + File.separator + thumbnail + ".bmp");
								file.setThumbUrl(thumbNailUrl);
								this.devVideoFiles.add(file);
								break;
						}
						this.devFiles.add(file);

					}

				}
			}

			//mark done
			sendChangeBroadcast(1);

			flag = true;
		}
		return flag;
	}


	public int getLocalVideoIndex(FileInfo item) {

		String[] nameArray = item.getLocation().split("/");
		String fileName = nameArray[nameArray.length - 1];
		return indexOfFile(localVideoFiles, fileName);

	}

	public List getDevFiles() {
		return this.devFiles;
	}

	/**
	 * The typed-list entry is removed before the full-list one, so the broadcast fires after both
	 * lists agree. An unknown name is only logged.
	 */
	public void removeDevFile(String fileName) {
		DebugLog.log(0, TAG, "removeFileInDevFile:" + fileName);
		FileInfo file = findDevFile(fileName);
		if (file == null) {
			DebugLog.log(2, TAG, "file[" + fileName + "] had not found!!!");
			return;
		}

		removeTypeFile(file);
		devFiles.remove(file);
		sendChangeBroadcast(1);
	}

	/** Drops the local entry with this name from the full and the typed list. */
	public void removeFile(String fileName) {
		DebugLog.log(0, TAG, "removeFileInLocalFile:" + fileName);
		// Matches on exact name equality, unlike the substring searches above. The entry is
		// removed from both typed lists, since removing an object a list does not hold leaves that
		// list as it was.
		for (int i = 0; i < localFiles.size(); i++) {
			FileInfo file = (FileInfo) localFiles.get(i);
			if (file.getName().equals(fileName)) {
				localFiles.remove(i);
				localPhotoFiles.remove(file);
				localVideoFiles.remove(file);
				sendChangeBroadcast(0);
				return;
			}
		}
		DebugLog.log(2, TAG, "file[" + fileName + "] had not found!!!");
	}

	public List getDevVideos() {
		return this.devVideoFiles;
	}

	public void refreshDevFile(String fileName) {
		updateFileState(findDevFile(fileName));
	}

	public List getLocalFiles() {
		return localFiles;
	}

	public List getLocalVideos() {
		return localVideoFiles;
	}

	public void clearDevFiles() {
		DebugLog.log(0, TAG, "clearFilesListInDev");
		devVideoFiles.clear();
		devPhotoFiles.clear();
		devFiles.clear();
		sendChangeBroadcast(1);
	}

	public void refreshLocalFiles() {
		DebugLog.log(0, TAG, "ChangeLocalFileList");

		// clear local list firstly;
		localFiles.clear();
		localPhotoFiles.clear();
		localVideoFiles.clear();

		AppState.createDir(AppState.localFilePath);

		File dir = new File(AppState.localFilePath);

		File[] files = null;
		if (dir.exists()) {
			files = dir.listFiles();
		}

		// listFiles returns null when the path is not a readable directory. Both null and empty
		// results leave the lists cleared, and the broadcast is still sent.
		if (files != null && files.length > 0) {
			List list = new ArrayList();
			int len = files.length;
			int i;

			for (i = 0; i < len; i++) {
				list.add(files[i]);
			}

			Collections.sort(list, new FileComparator(this));
			len = files.length;

			for (i = 0; i < len; i++) {
				File ff = (File) list.get(i);
				if (ff.getPath().contains("_DLTMP")) {
					DebugLog.log(0, TAG, "Find Tmp File in local!");
				} else {
					FileInfo fileInfo = new FileInfo(ff.getPath());
					fileInfo.setSize(ff.length());
					fileInfo.setEditing(false);
					switch (fileInfo.getType()) {
						case 0:
							localPhotoFiles.add(fileInfo);
							break;
						case 1:
							String thumbnail = AppState.getThumbName(fileInfo.getName());
							fileInfo.setThumbLocal(AppState.thumbPath + File.separator + thumbnail + ".bmp");

							localVideoFiles.add(fileInfo);
							break;
					}
					fileInfo.setState(2);
					localFiles.add(fileInfo);
				}
			}
		}

		// mark done
		sendChangeBroadcast(0);
	}

}
