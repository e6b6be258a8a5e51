/*
 * Shows the files stored on the connected device's TF card, with a capacity bar, and controls the
 * device through numbered IO control commands. Commands are built as IoCtrlMessage objects and
 * posted to the handler as message 1. Device replies passed to onRefreshMsg are queued as message
 * 2, and handleRefreshMsg switches on each reply's type to update capacity, the file list, delete
 * results and thumbnails. The file list arrives in numbered parts, which are buffered in
 * fileListParts and merged once the last part is in. The selection in selectedFiles is shared by
 * the edit-mode click path, select-all, download and delete.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.adapter.FileListAdapter;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.WaitDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meltelin.un.tool.download.DownloadListener;
import com.meltelin.un.tool.download.DownloadManager;
import com.meltelin.un.tool.download.DownloadTask;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.FileListResponse;
import com.meltelin.un.tool.util.FileTransfer;
import com.meltelin.un.tool.util.IntBytes;
import com.meltelin.un.tool.util.IntPairPacket;
import com.meltelin.un.tool.util.Padded260Info;
import com.meltelin.un.tool.util.TfCapacity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own image-loading and download listener, so thumbnail results feed back into the
 * damage flags and row redraws of the device list held by FilesListManager.
 */
public class FileDevFragment extends Fragment implements ImageLoadingListener, DownloadListener {
	private final static String TAG = "HDFileDevFragment";
	/**
	 * Set through setHostActivity. The selection and download paths call it without a null check,
	 * so it must be set before the user can select files.
	 */
	private HDFileActivity hostActivity;
	// UI
	private ProgressBar sizeProgress;
	private TextView sizeLeftView, sizeTotalView;
	PullToRefreshListView pullRefreshList;
	/**
	 * Footer layout of the pull-from-end list. handleFileListRtn relabels it and removes its
	 * spinner once a blank non-final part shows the listing has run out.
	 */
	private ILoadingLayout footerLoadingLayout;
	private ListView listView;
	FileListAdapter fileAdapter;
	TextView emptyView;
	private LoadingDialog deleteDialog;
	private WaitDialog latestFileDialog;
	/**
	 * Listens for the "refresh_list_filter_dev" broadcast while registered.
	 */
	private BroadcastReceiver refreshReceiver;
	/**
	 * When true, updateBaseUrl posts a delayed message 10 and clears the flag.
	 * cancelPendingRefresh also clears it and closes the latest-file dialog.
	 */
	private boolean refreshPending = false;
	/**
	 * Cleared after each file-list reply of type 40998 has been handled.
	 */
	boolean fileListLoading = false;
	/**
	 * Copies of the device capacity. A total of 0 means no card, because refreshTfCardInfo forces
	 * both values to 0 when the total is not positive.
	 */
	private long freeSize, totalSize;
	/**
	 * Null until updateBaseUrl runs with a device set. Thumbnail download URLs in handleRefreshMsg
	 * are built from it.
	 */
	private String baseUrl;
	/**
	 * Raw list of FileInfo, created lazily by the click and select-all paths.
	 */
	List selectedFiles;
	/**
	 * Parts of the current listing in arrival order. It is emptied whenever a part with index 0
	 * arrives.
	 */
	private ArrayList fileListParts;

	/**
	 * Everything that sends to the device or touches the UI is funnelled through this handler's
	 * numbered messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new FragmentHandler(this);

	private void registerRefreshReceiver() {
		DebugLog.log(0, TAG, "registerRefreshReceiver()");
		// Drops any earlier receiver first, so registering again does not leave two receivers
		// attached.
		unregisterRefreshReceiver();
		refreshReceiver = new RefreshReceiver(this);
		IntentFilter intentFilter = new IntentFilter("refresh_list_filter_dev");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	private void unregisterRefreshReceiver() {
		DebugLog.log(0, TAG, "unregRefreshReceiver()");

		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * Asks for TF card capacity. Replies of type 41003 are handled in handleRefreshMsg, which
	 * stores the values and redraws the bar.
	 */
	final void sendCheckTfCard() {
		DebugLog.log(0, TAG, "sendCmdCheckTFCard()");
		sendIoCtrlMsg(41002, 1);
	}

	/**
	 * Does nothing until AppState.currentDevice is set. The base URL is the device host on port 80 and is
	 * used to build thumbnail download URLs.
	 */
	final void updateBaseUrl() {
		if (AppState.currentDevice != null) {
			DebugLog.log(0, TAG, "getBaseUrl()");
			baseUrl = "http://" + AppState.currentDevice.getIp() + ":80";
			refreshListUrl();
			// A refresh deferred until the base URL was known is now posted with a one-second
			// delay, and the flag is reset so it fires only once.
			if (refreshPending) {
				handler.sendEmptyMessageDelayed(10,
						1000);
				refreshPending = false;
			}
		}
	}

	/**
	 * Only runs through refreshListUrl, after updateBaseUrl has checked that currentDevice is set.
	 * One command 41032 is sent per device video.
	 */
	private void requestThumbnails() {
		List<FileInfo> videos = FilesListManager.getInstance().getDevVideos();
		for (FileInfo info : videos) {
			DebugLog.log(0, TAG, "handleSendGetThumbNail() file = " + info.getFileName());
			File file = new File(info.getThumbLocal());
			// Thumbnails already on disk are skipped, so repeated refreshes only ask for the
			// missing ones.
			if (!file.exists()) {
				try {
					byte[] devPathBytes = info.getLocation().getBytes("UTF-8");
					// The UTF-8 path is padded to the fixed block size that Padded260Info uses.
					// Replies of type 41033 carry the path back in the same layout.
					IoCtrlMessage msg = new IoCtrlMessage(AppState.currentDevice.getSid(),
							41032,
							Padded260Info.padToBlock(devPathBytes),
							Padded260Info.getBlockSize());
					sendIoCtrlMessage(msg);
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(3, TAG, "handleSendGetThumbNail() path 2 byte[] error!");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies capacity from the device, then switches between the no-card and card layouts before
	 * redrawing the size bar.
	 */
	private void refreshTfCardInfo() {
		DebugLog.log(0, TAG, "refreshTFCardResp()");
		freeSize = AppState.currentDevice.getTfRemain();
		totalSize = AppState.currentDevice.getTfTotal();

		// A non-positive total is treated as no card. The device file list is cleared and the
		// empty hint is shown.
		if (totalSize <= 0) {
			DebugLog.log(0, TAG, "refreshTFCardResp() has no tfcard");
			freeSize = totalSize = 0;
			FilesListManager.getInstance().clearDevFiles();
			fileAdapter.notifyDataSetChanged();
			// 1. 空提示出来
			if (emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// 2. 正在刷新要关闭
			if (refreshPending) {
				cancelPendingRefresh();
			}
		} else {
			// 有卡
			if (fileAdapter.getCount() == 0) {
				// 空提示出来
				emptyView.setVisibility(View.VISIBLE);
			} else {
				if (emptyView.getVisibility() != View.GONE) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
		refreshSizeBar();
	}

	/**
	 * Shows used space as a percentage. For example, a total of 32 GB with 8 GB free gives (32 −
	 * 8) / 32 × 100 = 75. The math is done in double, and the cast truncates toward zero.
	 */
	private void refreshSizeBar() {
		DebugLog.log(0, TAG, "refreshSizeBar()");
		// Avoids dividing by zero when there is no card.
		if (totalSize == 0) {
			sizeLeftView.setText("0GB");
			sizeTotalView.setText("0GB");
			sizeProgress.setProgress(0);
		} else {
			sizeLeftView.setText(AppState.formatSize(freeSize));
			sizeTotalView.setText(AppState.formatSize(totalSize));
			int sz = (int) (100.0 * (totalSize - freeSize) / totalSize);
			sizeProgress.setProgress(sz);
		}
	}

	// refresh file list context
	private void refreshListUrl() {
		DebugLog.log(0, TAG, "refreshListUrl()");
		requestThumbnails();
		handler.sendEmptyMessage(8);
	}

	/**
	 * A positive delay posts message 0 later. Zero or a negative value posts it at once, as
	 * reloadFileList does with 0.
	 */
	private void refreshFileList(int delayMs) {
		DebugLog.log(0, TAG, "handleRefreshFileList()");
		if (delayMs > 0) {
			handler.sendEmptyMessageDelayed(0,
					delayMs);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Deletion runs on its own thread in DeleteFilesTask, away from the UI thread.
	 * onDeleteFinished closes the dialog and clears the selection.
	 */
	final void handleDeleteFiles() {
		DebugLog.log(0, TAG, "handleDeleteFiles()");
		Thread thread = new Thread(new DeleteFilesTask(this));
		thread.start();
	}

	final void onDeleteFinished() {
		DebugLog.log(0, TAG, "deleteOptEnd()");

		dismissDeleteLoadingView();

		if (selectedFiles != null && selectedFiles.size() > 0) {
			// Clearing only the list leaves each FileInfo's editing flag as it was.
			selectedFiles.clear();
		}
		TopToast.showTopToast(getActivity(),
				getResources().getString(R.string.file_delete_ok), true);
	}

	/**
	 * With a non-empty selection, shows the blocking delete dialog and then posts message 4. An
	 * empty or null selection only logs.
	 */
	private void deleteSelected() {
		DebugLog.log(0, TAG, "deleteOpt()");

		if (selectedFiles != null && selectedFiles.size() > 0) {
			showDeleteLoadingView();
			handler.sendEmptyMessage(4);
		} else {
			DebugLog.log(0, TAG, "deleteOpt() count == 0");
		}
	}

	private void downloadSelected() {
		DebugLog.log(0, TAG, "downloadOpt()");

		if (selectedFiles == null || selectedFiles.size() <= 0) {
			DebugLog.log(3, TAG, "downloadOpt() selectedFiles == null!");
			return;
		}

		FileInfo fileinfo;
		int size = selectedFiles.size();
		String urls = "";
		// Joins the serialized files with ";" and adds no trailing separator. For example, three
		// files give "a;b;c". Each file's editing flag is cleared on the way.
		for (int i = 0; i < size; i++) {
			fileinfo = (FileInfo) selectedFiles.get(i);
			urls += fileinfo.serialize();
			if (i != size - 1) {
				urls += ";";
			}
			fileinfo.setEditing(false);
		}

		selectedFiles.clear();
		Intent intent = new Intent(hostActivity, HDDownloadActivtiy.class);
		intent.putExtra("download_info", urls);
		// HDDownloadActivtiy receives the joined string under "download_info". onActivityResult
		// reloads the list when that screen returns result code 1001.
		startActivityForResult(intent, 1001);
	}

	/**
	 * One dialog is reused across deletes. It is made non-cancelable so the user waits for the
	 * delete to end.
	 */
	private void showDeleteLoadingView() {
		DebugLog.log(0, TAG, "showDeleteLoadingView()");

		if (deleteDialog == null) {
			deleteDialog = new LoadingDialog(getActivity(), R.style.confirm_dialog);
		}
		deleteDialog.show();
		deleteDialog.setLoading(true);
		deleteDialog.setCancelable(false);
		deleteDialog.setContent(getResources().getString(R.string.file_deleting));
	}

	private void dismissDeleteLoadingView() {
		DebugLog.log(0, TAG, "dismissDeleteLoadingView()");

		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
		}
	}

	private void dismissLatestDialog() {
		DebugLog.log(0, TAG, "dismissloadingLatestDialog()");

		if (latestFileDialog != null && latestFileDialog.isShowing()) {
			latestFileDialog.dismiss();
		}
	}

	/**
	 * Opens the first device file in the viewer as if it had been tapped at position 0. The list
	 * must be non-empty, because get(0) throws on an empty list.
	 */
	final void handleLatestFile() {
		DebugLog.log(0, TAG, "handleLatestFile()");

		List list = FilesListManager.getInstance().getDevFiles();
		cancelPendingRefresh();
		FileInfo fileInfo = (FileInfo) list.get(0);
		onFileItemClick(false, fileInfo, 0);
	}

	private void cancelPendingRefresh() {
		refreshPending = false;
		dismissLatestDialog();
	}

	/**
	 * Builds a log string from the failure. With no cause, it reads "Throwable=null; ||FailType="
	 * followed by the type and its class.
	 */
	private String describeFailReason(FailReason failReason) {
		String desc = "";
		Throwable throwable = failReason.getCause();
		FailType type = failReason.getType();
		desc += "Throwable=" + throwable;
		if (throwable != null) {
			desc += "[" + throwable.getClass().toString() + "]";
		}
		desc += "; ||FailType=" + type;
		if (type != null) {
			desc += "[" + type.getClass().toString() + "]";
		}
		return desc;
	}

	// ========================cmd====================== //

	private void sendIoCtrlMsg(int cmd, int value) {
		DebugLog.log(0, TAG, "sendIOCtrlMsgToDevs" + cmd + "," + value + ")");
		// Without a device, or in offline mode, the command is dropped with only a log line.
		if (AppState.offlineMode || AppState.currentDevice == null) {
			DebugLog
					.log(3, TAG,
							"handleSendIOCtrlMsgToDevs() error:OffLineMode or device is null");
			return;
		}

		// The single int value is packed by IntBytes into a payload of IntBytes.getByteLength()
		// bytes.
		IoCtrlMessage msg = new IoCtrlMessage(AppState.currentDevice.getSid(), cmd,
				IntBytes.intToBytes(value), IntBytes.getByteLength());
		sendIoCtrlMessage(msg);
	}

	void sendGetDlUrl(FileInfo info) {
		DebugLog.log(0, TAG, "sendCmdGetDlUrl(" + info + ")");
		String devPath = info.getLocation();
		byte[] devPathBytes = null;
		try {
			devPathBytes = devPath.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			DebugLog.log(3, TAG, "sendCmdGetDlUrl() error!");
			e.printStackTrace();
		}
		// Command 40999 carries the file's UTF-8 device path packed by FileTransfer.
		byte[] packet = FileTransfer.buildPacket(devPathBytes);

		IoCtrlMessage msg = new IoCtrlMessage(AppState.currentDevice.getSid(),
				40999, packet, FileTransfer.getPacketSize());
		sendIoCtrlMessage(msg);
	}

	/**
	 * 发送消息给设备
	 */
	void sendIoCtrlMessage(IoCtrlMessage msg) {
		DebugLog.log(0, TAG, "sendIOCtrlMsgToDevs()");
		if (msg == null) {
			DebugLog.log(3, TAG, "sendIOCtrlMsgToDevs() error msg == null");
			return;
		}
		DebugLog.log(0, TAG, "sendIOCtrlMsgToDevs() type = " + msg.getType());

		// Sending is left to the handler's message 1, so callers on any thread only enqueue the
		// message.
		Message m = handler.obtainMessage();
		m.obj = msg;
		m.what = 1;
		handler.sendMessage(m);
	}

	// 获取文件列表通知
	void requestFileList(int index, int count) {
		DebugLog.log(0, TAG, "handleRequestgetFileList:"
				+ index + "(+" + count + ")");
		// Uses the same offline and no-device guard as sendIoCtrlMsg.
		if (AppState.offlineMode || AppState.currentDevice == null) {
			DebugLog
					.log(3, TAG,
							"handleGetMoreDevFileList() error:OffLineMode or device is null");
			return;
		}

		// Command 40997 asks for count entries starting at index. For example, onResume and card
		// insertion ask for (0, 10).
		IoCtrlMessage msg = new IoCtrlMessage(AppState.currentDevice.getSid(),
				40997, IntPairPacket.pack(index, count),
				IntPairPacket.getPacketSize());
		sendIoCtrlMessage(msg);
	}

	/**
	 * When not editing, isDamaged marks a damaged file, which gets a toast instead of opening.
	 * When editing, a tap toggles the file in selectedFiles. The select-all flag is true only when
	 * the selected count equals the device file count.
	 */
	void onFileItemClick(boolean isEditing, FileInfo fileInfo, int pos) {
		if (!isEditing) {
			if (fileInfo.isDamaged()) {
				// damage files
				TopToast.showToast(getActivity(), getResources().getString(
						R.string.file_damage));
			} else {
				Intent intent = new Intent(getActivity(), HDFileShowActivity.class);
				intent.putExtra("param_mode", 1);
				intent.putExtra("param_index", pos);
				// Any running download is stopped before the viewer opens at the tapped position.
				DownloadManager.getInstance().stopDownload();
				startActivity(intent);
			}
		} else {
			// Creating the list lazily lets a tap in edit mode work before select-all has ever
			// run.
			if (selectedFiles == null) {
				selectedFiles = new ArrayList();
			}
			if (fileInfo.isEditing()) {
				fileInfo.setEditing(false);
				selectedFiles.remove(fileInfo);
			} else {
				fileInfo.setEditing(true);
				selectedFiles.add(fileInfo);
			}
			boolean AllSelect = false;
			int cnt1 = FilesListManager.getInstance().getDevFiles().size();
			int cnt2 = selectedFiles.size();
			if (cnt1 == cnt2) {
				AllSelect = true;
			}
			hostActivity.setTapBottomTipsWithState(selectedFiles.size(), AllSelect);
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Dispatches a device reply by type. Capacity and card events redraw the bar, list parts feed
	 * handleFileListRtn, delete results remove files, and thumbnail replies start downloads.
	 */
	void handleRefreshMsg(IoCtrlReply rtnMsg) {
		DebugLog.log(0, TAG, "handleRefreshMsgCallBack()");

		switch (rtnMsg.getIOCtrlType()) {
		case 41050:
			String tip_in = getResources().getString(R.string.tfcard_inserted);
			postTopToast(tip_in, true);
			sendCheckTfCard();
			// After a card is inserted, capacity is read again and the first page of ten files is
			// requested.
			requestFileList(0, 10);
			break;
		case 41051:
			String tip_out = getResources().getString(R.string.tfcard_removed);
			postTopToast(tip_out, false);
			// Zeroing both values makes refreshTfCardInfo take the no-card branch, which clears
			// the list and shows the empty hint.
			AppState.currentDevice.setTfRemain(0);
			AppState.currentDevice.setTfTotal(0);
			refreshTfCardInfo();
			break;
		case 40998:
			FileListResponse filelist = new FileListResponse(rtnMsg.getData());
			DebugLog.log(1, TAG, "Receive a file list data!");
			handleFileListRtn(filelist);
			// The loading flag is reset only after the part has been buffered or merged.
			fileListLoading = false;
			break;
		case 41003:
			TfCapacity tfCard = new TfCapacity(rtnMsg.getData());
			AppState.currentDevice.setTfRemain(tfCard.remain);
			AppState.currentDevice.setTfTotal(tfCard.total);
			refreshTfCardInfo();
			break;
		case 41005:
			Padded260Info devPath = new Padded260Info(rtnMsg.getData());
			try {
				// trim removes every char at or below U+0020, so it also strips NUL padding left
				// in the fixed-size block.
				String path = new String(devPath.path, "UTF-8").trim();
				// A result of 0 means the delete succeeded. The file leaves the list and capacity
				// is queried again. Any other value only logs.
				if (devPath.result == 0) {
					FilesListManager.getInstance().removeDevFile(path);
					sendCheckTfCard();
				} else {
					DebugLog.log(3, TAG, path + " delete error!!");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		// A thumbnail reply starts a download from baseUrl plus the device path into
		// AppState.thumbPath. Progress comes back through this fragment's DownloadListener
		// callbacks.
		case 41033: {
			try {
				Padded260Info padPth = new Padded260Info(rtnMsg.getData());
				String path = new String(padPth.path, "UTF-8").trim();
				DebugLog.log(0, TAG, "test get thumbnail ---------------! " + path);
				FileInfo fileInfo = new FileInfo(path);
				// The URL is baseUrl, a slash, then the file location. The file is saved under its
				// file name in AppState.thumbPath.
				String url = baseUrl + "/" + fileInfo.getLocation();
				String localName = fileInfo.getFileName();
				String thumbPath = AppState.thumbPath;
				DownloadTask task = new DownloadTask(localName, url, thumbPath, 0);
				// The listener is set before the task is added, so this fragment receives the
				// task's callbacks.
				DownloadManager.getInstance().setListener(this);
				DownloadManager.getInstance().addTask(task);
			} catch (UnsupportedEncodingException e) {
				DebugLog.log(3, TAG, "NAT_CMD_GET_THUMBNAIL_RESP thumbnail error 2 string!");
				e.printStackTrace();
			}
			break;
		}
		}
	}

	/**
	 * The message is shown through handler message 7, with arg1 set to 1 for a success toast and 0
	 * otherwise.
	 */
	void postTopToast(String msg, boolean isSuccess) {
		Message m = handler.obtainMessage();
		m.what = 7;
		m.obj = msg;
		m.arg1 = (isSuccess ? 1 : 0);
		handler.sendMessage(m);
	}

	/**
	 * Buffers one part of a paged listing. For example, with totalCount 3, parts 0 and 1 are
	 * stored, and part 2 triggers the merge of all three. Part 0 restarts the buffer.
	 */
	private void handleFileListRtn(FileListResponse filelist) {
		DebugLog.logWithLine(0, TAG, "handleFileListRtn = " + filelist);
		if (fileListParts == null) {
			fileListParts = new ArrayList();
		}

		if (filelist.currentIndex == 0) {
			DebugLog.logWithLine(0, TAG, "handleFileListRtn currentIndex = 0");
			if (fileListParts.size() > 0) {
				fileListParts.clear();
			}
		}

		fileListParts.add(filelist);

		// Merges only when the last index arrives. If a part is lost, the listing is not merged.
		if (filelist.currentIndex == filelist.totalCount - 1) {
			DebugLog.logWithLine(0, TAG,
					"handleFileListRtn currentIndex = filelist.totalCnt - 1");
			combineFileList(fileListParts);
		} else {
			try {
				String rtn = new String(filelist.filelist, "UTF-8");
				DebugLog.logWithLine(0, TAG, ">>>下载返回："
						+ new String(filelist.filelist, "UTF-8").trim());
				// A blank non-final part means no more entries, so the footer shows the
				// end-of-list label with no spinner.
				if (rtn.trim().equals("")) {
					DebugLog.logWithLine(0, TAG, "已经到底部了，亲！");
					footerLoadingLayout
							.setRefreshingLabel(getString(R.string.file_list_end));
					footerLoadingLayout.setLoadingDrawable(null);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each part's payload is decoded as UTF-8, trimmed and appended. No separator is added between
	 * parts. A part that fails to decode is skipped.
	 */
	private void combineFileList(ArrayList tmpFile_lists) {
		DebugLog.log(0, TAG, "combineFileList");
		if (tmpFile_lists != null) {
			StringBuffer fileListStr = new StringBuffer();
			FileListResponse filelist;
			int cnt = tmpFile_lists.size();
			for (int i = 0; i < cnt; i++) {
				filelist = (FileListResponse) tmpFile_lists.get(i);
				try {
					fileListStr.append(new String(filelist.filelist, "UTF-8").trim());
				} catch (UnsupportedEncodingException e) {
					DebugLog.log(0, TAG, "combineFileList new String() error");
					e.printStackTrace();
				}
			}
			DebugLog.log(0, TAG, "combineFileList  fileListStr = "
					+ fileListStr.toString());
			refreshFileListResp(fileListStr.toString());
		} else {
			DebugLog.log(3, TAG, "combineFileList tmpFile_lists == null");
		}
	}

	private void refreshFileListResp(String str) {
		DebugLog.log(0, TAG, "refreshFileListResp() filelist = \n" + str);

		// An empty merge adds nothing. The empty hint appears only if the manager holds no files,
		// and any pending refresh is cancelled.
		if (str == null || "".equals(str)) {
			fileAdapter.notifyDataSetChanged();
			if (FilesListManager.getInstance().getDevFiles().size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			if (refreshPending) {
				cancelPendingRefresh();
			}
			return;
		}

		// The merged text is handed to FilesListManager to parse, then message 6 is posted.
		FilesListManager.getInstance().addDevFiles(str);
		handler.sendEmptyMessage(6);
	}

	/**
	 * Adds to selectedFiles when selecting, so that list must already exist. selectAll and
	 * deselectAll create or clear it first, which also prevents duplicates.
	 */
	private void setAllFileListChoose(boolean isEditing) {
		DebugLog.log(0, TAG, "setAllFileListChoose()");

		List list = FilesListManager.getInstance().getDevFiles();
		if (list == null || list.size() <= 0) {
			DebugLog.log(0, TAG, "setListChoose() list = null || size <=0");
			return;
		}

		int size = list.size();
		FileInfo info;
		for (int i = 0; i < size; i++) {
			info = (FileInfo) list.get(i);
			info.setEditing(isEditing);
			if (isEditing) {
				selectedFiles.add(info);
			}
		}
	}

	/**
	 * Leaving edit mode clears the editing flag on each selected file and empties the selection.
	 * Entering it only switches the adapter.
	 */
	public void setEditMode(boolean isEdit) {
		if (isEdit == false) {
			fileAdapter.setEditMode(isEdit);
			if (selectedFiles != null && selectedFiles.size() > 0) {
				DebugLog.log(3, TAG, "setEditMode() selectedFiles = " + selectedFiles);

				FileInfo fileInfo;
				int size = selectedFiles.size();
				for (int i = 0; i < size; i++) {
					fileInfo = (FileInfo) selectedFiles.get(i);
					fileInfo.setEditing(false);
				}
				selectedFiles.clear();
			}
		} else {
			fileAdapter.setEditMode(isEdit);
		}
		fileAdapter.notifyDataSetChanged();
	}

	// ========================life cycle====================== //
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugLog.log(0, TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_filedev, null);

		// init widgets
		sizeProgress = (ProgressBar) view.findViewById(R.id.cdr_size_progress);
		sizeLeftView = (TextView) view.findViewById(R.id.cdr_size_left);
		sizeTotalView = (TextView) view.findViewById(R.id.cdr_size_total);
		emptyView = (TextView) view.findViewById(R.id.cdr_empty_view);

		pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.local_listbg);
		// Pulling at the end of the list is the only refresh gesture, and it is used to load more
		// entries.
		pullRefreshList.setMode(Mode.PULL_FROM_END);
		// The arguments (false, true) select only the end loading layout, which is the footer.
		footerLoadingLayout = pullRefreshList.getLoadingLayoutProxy(false, true);
		pullRefreshList.setOnRefreshListener(new PullRefreshListener(this));
		listView = pullRefreshList.getRefreshableView();
		fileAdapter = new FileListAdapter(this, FilesListManager.getInstance()
				.getDevFiles());
		listView.setAdapter(fileAdapter);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnItemClickListener(new FileItemClickListener(this));
		registerRefreshReceiver();

		// The device list is cleared each time the view is built, so onResume's empty check then
		// asks for the first ten files.
		FilesListManager.getInstance().clearDevFiles();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is compared here, not the request code, and 1001 is also the code passed
		// to startActivityForResult.
		if (resultCode == 1001) {
			hostActivity.refreshLocalTab();

			reloadFileList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.log(0, TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		DebugLog.log(0, TAG, "onResume");
		// Capacity is always re-read on resume. The file list is requested only when none is held.
		sendCheckTfCard();
		if (FilesListManager.getInstance().getDevFiles().size() <= 0) {
			requestFileList(0, 10);
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		DebugLog.log(0, TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugLog.log(0, TAG, "onDestroy");

		// Pending handler messages are removed so none run after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterRefreshReceiver();

		if (deleteDialog != null && deleteDialog.isShowing()) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}

		if (latestFileDialog != null && latestFileDialog.isShowing()) {
			latestFileDialog.dismiss();
			latestFileDialog = null;
		}

		super.onDestroy();
	}

	public void setHostActivity(HDFileActivity hostActivity) {
		this.hostActivity = hostActivity;
	}

	public void reloadFileList() {
		refreshFileList(0);
	}

	/**
	 * Edit mode is switched off first. Position 2 downloads the selection, position 4 deletes it,
	 * and any other position only leaves edit mode.
	 */
	public void onChildClickConfirm(int position) {
		DebugLog.log(0, TAG, "onChildClickConfirm" + "(" + position + ")");

		fileAdapter.setEditMode(false);
		fileAdapter.notifyDataSetChanged();
		switch (position) {
		case 2:
			downloadSelected();
			break;
		case 4:
			deleteSelected();
			break;
		}
	}

	/**
	 * Rebuilds the selection from every device file and reports the new count to the host
	 * activity.
	 */
	public void selectAll() {
		DebugLog.log(0, TAG, "chooseAllRtn()");

		if (selectedFiles == null) {
			selectedFiles = new ArrayList();
		} else {
			selectedFiles.clear();
		}
		setAllFileListChoose(true);

		hostActivity.setTapBottomTips(selectedFiles.size());
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Clears the selection and every file's editing flag, and reports a count of 0.
	 */
	public void deselectAll() {
		DebugLog.log(0, TAG, "disChooseAllRtn()");

		if (selectedFiles == null) {
			selectedFiles = new ArrayList();
		} else {
			selectedFiles.clear();
		}

		setAllFileListChoose(false);
		hostActivity.setTapBottomTips(0);
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Replies are queued as message 2 only while a device is set. Otherwise they are logged and
	 * dropped.
	 */
	public void onRefreshMsg(IoCtrlReply rtnMsg) {
		DebugLog.log(0, TAG, "refreshMsgCallBack() rtnMsg = " + rtnMsg);
		if (AppState.currentDevice != null) {
			Message m = handler.obtainMessage();
			m.what = 2;
			m.obj = rtnMsg;
			handler.sendMessage(m);
		} else {
			DebugLog.log(3, TAG, "refreshMsgCallBack() device == null");
		}
	}

	@Override
	public void onDownloadCancelled(String fileName) {
		DebugLog.log(1, TAG, "downloadCancelRtn:" + fileName);
	}

	/**
	 * A failed thumbnail download only redraws the list. The null check covers callbacks that
	 * arrive before onCreateView.
	 */
	@Override
	public void onDownloadFailed(String fileName) {
		DebugLog.log(3, TAG, "downloadFailRtn:" + fileName);
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadSpeed(String fileName, long speed) {
	}

	@Override
	public void onDownloadProgress(String fileName, float progress) {
	}

	@Override
	public void onDownloadStart(String fileName) {
	}

	/**
	 * Redraws the rows so a thumbnail that has just been downloaded can show.
	 */
	@Override
	public void onDownloadComplete(String fileName) {
		DebugLog.log(0, TAG, "downloadSuccessRtn:" + fileName);
		if (fileAdapter != null) {
			fileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		DebugLog.log(1, TAG, "onLoadingCancelled:" + imageUri);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		DebugLog.log(0, TAG, "onLoadingComplete:" + imageUri);
		// A successful image load clears the damage flag for that URI.
		FilesListManager.getInstance().updateDamage(1,
				imageUri, false);

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		DebugLog.log(2, TAG, ">>>>onLoadingFailed:" + imageUri + " {"
				+ describeFailReason(failReason) + "}");
		Throwable ex = failReason.getCause();
		if (ex != null) {
			// Only a cause whose class name contains FileNotFoundException marks the file damaged.
			// Other failures leave the flag unchanged.
			if (ex.getClass().toString().contains("FileNotFoundException")) {
				FilesListManager.getInstance().updateDamage(
						1, imageUri, true);
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

}
