/*
 * Downloads a queue of files parsed from the intent's download_info string one at a time, using
 * currentIndex as the position in the queue. downloadNext takes the next item and does one of
 * three things: it reuses a copy already on disk, skips the item when storage is short, or hands a
 * DownloadTask to the shared DownloadManager. The manager's listener callbacks update the adapter.
 * After each file is reused, skipped or completed, message 40961 is posted to the handler, and
 * result text goes out as message 40962. An edit mode lets the user remove items from the queue,
 * and device replies passed to handleRefreshUI can raise a blocking disconnect dialog.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.DownloadAdapter;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.download.DownloadListener;
import com.meltelin.un.tool.download.DownloadManager;
import com.meltelin.un.tool.download.DownloadTask;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.UnToolClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载页面，用以处理下载事务
 *
 */
public class HDDownloadActivtiy extends Activity implements View.OnClickListener, DownloadListener {
    /** local存储的可用空间 */
    private static long freeSize = -1;
    private Button backButton;
    /** local存储的总空间 */
    private long totalSize;
    private TextView freeSizeText;
    private TextView totalSizeText;
    private ProgressBar sizeProgress;
    private ListView downloadList;
    private DownloadAdapter adapter;
    /**
     * FileInfo items in list and download order. The list is raw, so every read casts its element
     * to FileInfo. It stays null when download_info is null or empty.
     */
    private List downloadItems;
    private Button editButton;
    /**
     * Items picked in edit mode. FileInfo does not override equals, so contains and remove match
     * the same object instance.
     */
    private List selectedItems;
    private RelativeLayout bottomBar;
    private Button confirmButton;
    private TextView bottomTips;
    @SuppressWarnings("unused")
    private final String tag = "HDDownloadActivtiy";
    private MidConfirmDialog dialog;
    /**
     * Position of the item being handled. It is -1 before the first downloadNext and equals
     * downloadItems.size() once the queue is finished, which is the value the back handlers test.
     */
    private int currentIndex = -1;
    private boolean editMode = false;

    ConfirmDialog exitDialog;
    MidConfirmDialog disconnectDialog;
    private android.view.View.OnClickListener disconnectListener = new DisconnectClickListener(this);
    @SuppressLint("HandlerLeak")
    Handler handler = new DownloadHandler(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_edit_btn: // 编辑
                toggleEditMode();
                break;
            case R.id.back_btn: // 后退
                handleBack();
                break;
            case R.id.main_tap_bottom_confirm: // 确认删除
                confirmDelete();
                break;
            default:
        }
    }

    private void handleBack() {
        // A finished queue (for example currentIndex 3 with 3 items) returns result
        // RESULT_FIRST_USER + 1000, that is 1 + 1000 = 1001, without asking. Otherwise the exit
        // confirmation appears first.
        if (currentIndex == downloadItems.size()) {
            setResult(Activity.RESULT_FIRST_USER + 1000);
            finish();
        } else {
            showExitConfirm();
        }
    }

    void toggleSelection(int position) {
        if (selectedItems == null) {
            selectedItems = new ArrayList();
        }

        // Acts only in edit mode. Each tap flips the item's membership and its editing flag
        // together, then rewrites the count label. Selecting items 0 and 2 and then tapping 0
        // again leaves one item selected and shows 1.
        if (editMode) {
            FileInfo fileInfo = (FileInfo) downloadItems.get(position);
            if (!selectedItems.contains(fileInfo)) {
                selectedItems.add(fileInfo);
                fileInfo.setEditing(true);
            } else {
                fileInfo.setEditing(false);
                selectedItems.remove(fileInfo);
            }

            int size = selectedItems.size();
            String format = getResources().getString(R.string.main_has_select);
            String text = String.format(format, size);
            bottomTips.setText(text);

            adapter.notifyDataSetChanged();
        }
    }

    void handleRefreshUI(IoCtrlReply reply) {
        DebugLog.log(0, "HDDownloadActivtiy", "handleRefreshUI() --- " + reply);
        // With no current device, only reply type 12322 gets past this check.
        if (AppState.currentDevice == null) {
            if (12322 != reply.getIOCtrlType()) {
                return;
            }
        }

        // Reply types 8196 and 41057 set the global disconnected flag and show the disconnect
        // dialog. Every other type is ignored.
        switch (reply.getIOCtrlType()) {
            case 8196:
            case 41057:
                AppState.deviceDisconnected = true;
                showDisconnectDialog();
                break;
            default:
        }
    }

    private void sendFinishMessage(String msg, boolean success) {
        // The result text goes in obj and arg1 carries 1 for success and 0 for failure, all under
        // message 40962.
        Message message = handler.obtainMessage();
        message.what = 40962;
        message.obj = msg;
        message.arg1 = success ? 1 : 0;
        handler.sendMessage(message);
    }

    private void refreshSizeBar() {
        DebugLog.log(0, "HDDownloadActivtiy", "refreshSizeBar()");
        freeSizeText.setText(formatFreeSize());
        totalSizeText.setText(formatTotalSize());
        // Percent used is (total - free) / total. For example, 64 GB total with 16 GB free gives
        // 75. The two format calls above must run first, because they are what load totalSize and
        // freeSize.
        sizeProgress.setProgress((int) (100.0 * (totalSize - freeSize) / totalSize));
    }

    private void registerDownloadListener() {
        DownloadManager.getInstance().setListener(this);
        // Makes this activity the download manager's listener, then posts 40961 after 500 ms.
        handler.sendEmptyMessageDelayed(40961, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
        setContentView(R.layout.activity_download);

        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        sizeProgress = (ProgressBar) findViewById(R.id.local_size_progress);
        freeSizeText = (TextView) findViewById(R.id.local_size_left);
        totalSizeText = (TextView) findViewById(R.id.local_size_total);
        editButton = (Button) findViewById(R.id.download_edit_btn);
        editButton.setOnClickListener(this);
        bottomBar = (RelativeLayout) findViewById(R.id.main_tap_bottom_view);
        confirmButton = (Button) findViewById(R.id.main_tap_bottom_confirm);
        confirmButton.setOnClickListener(this);
        bottomTips = (TextView) findViewById(R.id.main_tap_bottom_tips);
        String info = getIntent().getStringExtra("download_info");
        DebugLog.log(0, "HDDownloadActivtiy", "dl_info = " + info);
        // Must run before the adapter is built, because the adapter is handed the downloadItems
        // list.
        parseDownloadInfo(info);

        downloadList = (ListView) findViewById(R.id.download_list);
        adapter = new DownloadAdapter(this, downloadItems);
        downloadList.setAdapter(adapter);
        downloadList.setOnItemClickListener(new DownloadItemClickListener(this));

        refreshSizeBar();
        registerDownloadListener();
    }

    private String formatTotalSize() {
        // Reloads totalSize as a side effect of formatting it.
        totalSize = AppState.getTotalStorage();
        return Formatter.formatFileSize(this, totalSize);
    }

    private String formatFreeSize() {
        // Reloads the static freeSize. downloadNext calls this method only for that side effect.
        freeSize = AppState.getAvailableStorage();
        return Formatter.formatFileSize(this, freeSize);
    }

    /**
     * Parse download information passed in the intent
     *
     * @param str
     *            download items separated by ';', fields of an item separated by '|'
     */
    private void parseDownloadInfo(String str) {
        DebugLog.log(0, "HDDownloadActivtiy", "refreshDownloadList() dl_info = \n" + str);
        // name|size|location|url|type|editing|thumbUrl|thumbLocal|damaged;...
        if (str == null || "".equals(str)) {
            DebugLog.log(3, "HDDownloadActivtiy", "refreshDownloadList() info null error!");
            return;
        }
        // Items are split on ';' and their fields on '|'. For example,
        // "a.jpg|1024|/DCIM/a.jpg|u|0|false|t|l|false" becomes a 1024-byte photo that is not
        // damaged.
        String[] strs = str.split(";");
        int length = strs.length;

        // New items are appended to any existing list instead of replacing it.
        if (downloadItems == null) {
            downloadItems = new ArrayList();
        }

        for (int i = 0; i < length; i++) {
            // This expects at least nine '|'-separated fields in FileInfo.serialize order. Fewer
            // fields throw, and field 5 (editing) is ignored.
            String items[] = strs[i].split("\\|");
            FileInfo fileInfo = new FileInfo();
            fileInfo.setName(items[0]);
            fileInfo.setSize(Long.parseLong(items[1]));
            fileInfo.setLocation(items[2]);
            fileInfo.setUrl(items[3]);
            fileInfo.setType(Integer.parseInt(items[4]));
            fileInfo.setEditing(false);
            fileInfo.setThumbUrl(items[6]);
            fileInfo.setThumbLocal(items[7]);
            // Only the exact text "true" marks the file as damaged.
            fileInfo.setDamaged("true".equals(items[8]));
            downloadItems.add(fileInfo);
        }
    }

    private void toggleEditMode() {
        // Every toggle clears the selection and resets the editing flags, so each edit session
        // starts with nothing selected. The bottom bar and the button label then follow the new
        // mode.
        editMode = !editMode;
        // 处理selectedItems
        if (selectedItems != null) {
            int size = selectedItems.size();
            for (int i = 0; i < size; i++) {
                ((FileInfo) selectedItems.get(i)).setEditing(false);
            }
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        } else {
            selectedItems = new ArrayList();
        }

        if (editMode) {
            showBottomBar();
            editButton.setText(R.string.cancel);
        } else {
            hideBottomBar();
            editButton.setText(R.string.edit);
        }
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    private void showBottomBar() {
        backButton.setVisibility(View.GONE);
        // Sets the count to 0 and slides the bar in only when it is not already visible, so
        // repeated calls do not replay the animation.
        if (bottomBar.getVisibility() != View.VISIBLE) {
            String format = getResources().getString(R.string.main_has_select);
            String text = String.format(format, 0);
            bottomTips.setText(text);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));
        }
    }

    private void hideBottomBar() {
        backButton.setVisibility(View.VISIBLE);
        // Plays the slide-out only when the bar was actually showing.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom));
        }
    }

    final void downloadNext() {
        // The index advances first, so the first call moves it from -1 to 0. Past the last item
        // the index equals the item count and nothing more is started.
        currentIndex++;
        if (currentIndex >= downloadItems.size()) {
            DebugLog.log(1, "HDDownloadActivtiy", getResources().getString(R.string.file_download_end));
        } else {
        	//取下一个目标文件信息
            FileInfo fileInfo = (FileInfo) downloadItems.get(currentIndex);
            fileInfo.setEditing(false);
            //下载后存放路径
            String downloadPath = AppState.downloadPath + "/" + fileInfo.getName();
            String mediaPath = AppState.localFilePath + "/" + fileInfo.getName();
            // mediaPath is also where a new download lands, because the task below is given
            // AppState.localFilePath. A file already there is reported as a success, and 40961 is
            // posted immediately with no delay.
            if (new File(mediaPath).exists()) {
                // 已下载，直接进行下一个文件下载
                DebugLog.log(0, "HDDownloadActivtiy", fileInfo.getName() + " has downloaded in media path!");
                fileInfo.setEditing(false);
                boolean result = true;
                sendFinishMessage(fileInfo.getName() + getResources().getString(R.string.file_download_success), result);
                handler.sendEmptyMessage(40961);
            } else if (new File(downloadPath).exists()) {
                // 已下载到Download文件夹，复制到Media文件夹下，再下载下一个文件
                DebugLog.log(0, "HDDownloadActivtiy", fileInfo.getName() + " has downloaded in download path!");
                boolean result;
                // A file found only in the download folder is copied into the media folder. The
                // copy result chooses the success or failure text, and the next step is posted
                // after 500 ms either way.
                if (AppState.copyFile(downloadPath, mediaPath, true)) {
                    DebugLog.log(0, "HDDownloadActivtiy", fileInfo.getName() + " copy to media path successfully!");
                    result = true;
                } else {
                    DebugLog.log(0, "HDDownloadActivtiy", fileInfo.getName() + " copy to media path fail!");
                    result = false;
                }
                String msg;
                if (!result) {
                    msg = fileInfo.getName() + getResources().getString(R.string.file_download_fail);
                } else {
                    msg = fileInfo.getName() + getResources().getString(R.string.file_download_success);
                }
                sendFinishMessage(msg, result);
                handler.sendEmptyMessageDelayed(40961, 500);
            } else {
                // Called only to refresh freeSize for the check below. The check requires more
                // than 500 MiB (524,288,000 bytes) to remain after the download. With 600 MiB
                // free, a 150 MiB file would leave 450 MiB and is skipped, while a 50 MiB file
                // would leave 550 MiB and is downloaded.
                formatFreeSize();
                //判断空间是否够用
                if(freeSize <= 500 * 1024 * 1024 || freeSize - fileInfo.getSize() <= 500 * 1024 * 1024){
                	 //空间不足，跳过该文件
                    DebugLog.log(3, "HDDownloadActivtiy", "downloadfile:" + fileInfo.getName() +" TOO BIG![" + freeSize + "-" + fileInfo.getSize() + "]");
                    // Skipped files are marked as failed downloads so the adapter can show them differently.
                    fileInfo.setDownloadFailed(true);
                    adapter.notifyDataSetChanged();
                    String msg = getResources().getString(R.string.big_file_storage_notenougth_download_fail);
                    sendFinishMessage(
                            msg,  false);
                    // A skipped file still moves the queue on after 500 ms.
                    handler.sendEmptyMessageDelayed(40961, 500);
                }else{
                	 //下载
                    DownloadTask downloadTask = new DownloadTask(fileInfo.getName(), fileInfo.getUrl(), AppState.localFilePath, fileInfo.getSize());
                    //交给下载管理进行文件下载
                    DownloadManager.getInstance().addTask(downloadTask);
                }
            }
        }
    }

    /**
     * 显示退出下载确认框
     */
    private void showExitConfirm() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(this, R.style.confirm_dialog);
        }

        // The one dialog is reused, and its text and confirm listener are set again after every
        // show.
        exitDialog.show();
        String content = getResources().getString(R.string.confirm_exit_download);
        exitDialog.setContentText(content);
        exitDialog.setConfirmListener(new DownloadCancelListener(this));
    }

    /**
     * 确认删除选择项
     */
    private void confirmDelete() {
        // An empty or missing selection changes nothing.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }

        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            FileInfo item = (FileInfo) selectedItems.get(i);
            item.setEditing(false);
            // Deleting the file that is currently downloading stops the transfer and clears the
            // adapter's target, so the code below sees an empty target name.
            if(item.getName().equals(adapter.getTargetName())){
            	adapter.setTargetName("");
            	adapter.setPercent(0);
            	adapter.setSpeed(0);
            	DownloadManager.getInstance().stopDownload();
            }
            downloadItems.remove(item);
        }

        size = downloadItems.size(); // 更新个数
        // currentIndex is re-pointed. With a live target it becomes that file's new position,
        // using the last name match. With no target it goes to -1, and 40961 is posted after 500
        // ms to restart from the front. With no items left it becomes 0, which equals the empty
        // size, so back then leaves at once. Example: deleting b from [a, b, c] while c downloads
        // moves the index from 2 to 1.
        if (size != 0) {
            String name = adapter.getTargetName();
            if (!name.equals("")) {
                for (int i = 0; i < size; i++) { // 寻找前台下载的目标位置
                    FileInfo fileInfo = (FileInfo) downloadItems.get(i);
                    if (fileInfo.getName().equals(name)) { // 确定目标位置
                        currentIndex = i;
                    }
                }
            } else {
                currentIndex = -1;
                handler.sendEmptyMessageDelayed(40961, 500);
            }
        } else {
            currentIndex = 0;
        }
        // Cleared before toggleEditMode, which leaves edit mode because the confirm button is only
        // reachable while editing.
        selectedItems.clear();
        // 退出编辑状态
        toggleEditMode();
        adapter.notifyDataSetChanged();
    }

    private void showDisconnectDialog() {
        if (disconnectDialog == null) {
            disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
        }
        // The isShowing guard stops repeated disconnect replies from showing the dialog again.
        // Because it is not cancelable, back cannot close it and only the confirm listener acts.
        if (!disconnectDialog.isShowing()) {
            disconnectDialog.show();
            String content = getResources().getString(R.string.device_disconnect);
            disconnectDialog.setContent(content);
            disconnectDialog.setCancelable(false); // 不能返回
            disconnectDialog.setConfirmListener(disconnectListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same finished-queue rule and result code 1001 as handleBack.
        if (currentIndex == downloadItems.size()) {
            setResult(Activity.RESULT_FIRST_USER + 1000);
            super.onBackPressed();
        } else {
            showExitConfirm();
        }
    }

    /**
     * 停止下载并带结果返回，设备断开时启动HDFileActivity
     */
    final void finishWithResult() {
        // Stops the transfer in progress and returns 1001. After a disconnect, HDFileActivity is
        // also started before this activity finishes.
        DownloadManager.getInstance().stopDownload();
        setResult(Activity.RESULT_FIRST_USER + 1000);
        if (AppState.deviceDisconnected) {
            startActivity(new Intent(this, HDFileActivity.class));
        }
        finish();
    }

    @Override
    public void onDownloadSpeed(String filename, long speed) {
        adapter.setSpeed(speed);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadProgress(String filename, float percent) {
        // The target name follows whichever file last reported progress.
        adapter.setTargetName(filename);
        adapter.setPercent(percent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadComplete(String filename) {
    	//下载完毕
        adapter.setTargetName(filename);
        // Marks the finished file at percent 1, refreshes the storage bar and the device file
        // entry, then posts 40961 at once.
        adapter.setPercent(1);
        adapter.notifyDataSetChanged();
        refreshSizeBar();
        FilesListManager.getInstance().refreshDevFile(filename);
        handler.sendEmptyMessage(40961);
    }

    @Override
    public void onDownloadFailed(String filename) {}

    @Override
    public void onDownloadCancelled(String filename) {}

    @Override
    public void onDownloadStart(String filename) {
        adapter.setTargetName(filename);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Hides any top toast while the screen is not visible.
        TopToast.hideTopToast();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume so that device replies reach this screen's callback while it
        // is in front.
        UnToolClient.getInstance().setResultCallback(resultCallback);
    }

    @Override
    protected void onDestroy() {
        // Pending 40961 and 40962 messages are dropped so that none of them runs against a
        // destroyed activity. Open dialogs are dismissed so their windows are not leaked.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }

        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Field initializers run during construction, so this is already set when onResume first
     * registers it.
     */
    private ResultCallback resultCallback = new DownloadCallback(this);
}
