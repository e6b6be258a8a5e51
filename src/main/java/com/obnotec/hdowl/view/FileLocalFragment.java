/*
 * Shows the phone's local files in a pull-to-refresh list with a storage bar, and lets the user
 * open, multi-select, delete or share them. Selection state lives in two places that are kept in
 * step: each FileInfo's editing flag and the selectedFiles list. Slow or follow-up steps go
 * through a message handler: 0 refreshes, 1 deletes the selection, 2 finishes the delete. Sharing
 * builds one intent for the whole selection, shows a pick list, then clears the selection at once,
 * since the intent already holds the file URIs.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.adapter.FileListAdapter;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.ListDialog;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FileLocalFragment extends Fragment implements ImageLoadingListener {

    private static final String CLASS_LABEL = "HDFileLocalFragment";

    /**
     * Written by refreshSizeBar with the free bytes and readable from anywhere; it stays -1 until
     * the first refresh.
     */
    public static long freeSpace = -1;
    private long totalSpace;

    private HDFileActivity activity;
    /**
     * Only the value 1 changes behaviour: selection is then limited to type-0 files and to five
     * files at most.
     */
    private int shareMode = -1;
    /**
     * Created on first use; it holds exactly the files whose editing flag is true, so every method
     * that clears it also resets those flags.
     */
    private List selectedFiles;

    private TextView leftSizeText, totalSizeText;
    private ProgressBar sizeProgressBar;
    TextView emptyView;
    PullToRefreshListView refreshListView;
    FileListAdapter fileAdapter;
    private ListView listView;

    private BroadcastReceiver refreshReceiver;
    private LoadingDialog actingDialog;
    ListDialog shareDialog;
    private AdapterView.OnItemClickListener shareItemClickListener;
    ConfirmDialog confirmDialog = null;
    /**
     * Checked in onStop; onResume resets it, so it only counts when the fragment stops while it is
     * set.
     */
    boolean pendingDismiss = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.log(0, CLASS_LABEL, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives messages 0, 1 and 2 from this class, and a delayed 0 from itself through
     * refreshListView, so refreshes can repeat.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new LocalFragmentHandler(this);

    @Override
    public void onResume() {
        DebugLog.log(0, CLASS_LABEL, "onResume");
        super.onResume();

        // Any pending request from an earlier stop is dropped once the fragment is visible again.
        pendingDismiss = false;
    }

    @Override
    public void onStop(){
        DebugLog.log(0, CLASS_LABEL, "onStop");
        super.onStop();

        // Only when a dismiss is pending: it switches the networks over and closes the busy
        // dialog.
        if(pendingDismiss){
            turnOffNetworks(getActivity());
            dismissDialog(actingDialog);
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log(0, CLASS_LABEL, "onDestroy");
        // Drops queued refresh and delete messages first, so none of them runs on a destroyed
        // fragment; then it releases the receiver and any open dialogs.
        handler.removeCallbacksAndMessages(null);
        unregisterRefreshReceiver();
        dismissDialog(actingDialog);
        dismissDialog(shareDialog);
        dismissDialog(confirmDialog);

        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log(0, CLASS_LABEL, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_filelocal, null);
        sizeProgressBar = (ProgressBar) v.findViewById(R.id.local_size_progress);
        leftSizeText = (TextView) v.findViewById(R.id.local_size_left);
        totalSizeText = (TextView) v.findViewById(R.id.local_size_total);
        emptyView = (TextView) v.findViewById(R.id.local_empty_view);
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.local_listbg);
           // A pull starts a background data update; see LocalRefreshListener.
           refreshListView.setOnRefreshListener(new LocalRefreshListener(this));
        // Refresh is started by pulling past the end of the list, not the top.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView = refreshListView.getRefreshableView();
        // The adapter is given the manager's list, so a reload of that list shows up after
        // notifyDataSetChanged.
        fileAdapter = new FileListAdapter(this, FilesListManager.getInstance().getLocalFiles());
        listView.setAdapter(fileAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(new LocalItemClickListener(this));

        // The receiver must be in place before the first refresh so that a later broadcast reloads
        // the list.
        registerRefreshReceiver();
        refreshListView();
        return v;
    }

    public void setActivity(HDFileActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets the mode before entering or leaving edit mode.
     */
    public void setShareMode(boolean editMode,int shareMode) {
        this.shareMode = shareMode;
        setEditMode(editMode);
    }

    /**
     * In edit mode a tap toggles selection and updates the bottom tips; otherwise it opens the
     * file at the given index in the show activity unless it is marked damaged.
     */
    void handleItemClick(boolean editMode,FileInfo file,int position) {
        if (editMode) {
            if (null == selectedFiles)
                selectedFiles = new ArrayList();

            if (file.isEditing()) {
                file.setEditing(false);
                selectedFiles.remove(file);
            } else {
                // Example in share mode 1: with five pictures selected, a sixth tap only shows the
                // hint; any tap on a non-zero type shows the video hint instead.
                if(shareMode ==1){
                    if(file.getType() != 0){
                        TopToast.showTopToast(activity,getResources().getString(R.string.share_video_hint),false);
                    }else{
                        if(selectedFiles.size() <5){
                            file.setEditing(true);
                            selectedFiles.add(file);
                        }else{
                            file.setEditing(false);
                            TopToast.showTopToast(activity, getResources().getString(R.string.share_picture_hint),false);
                        }
                    }
                }else{
                    file.setEditing(true);
                    selectedFiles.add(file);
                }
            }

            // The second argument tells the activity whether every local file is now selected.
            if (FilesListManager.getInstance().getLocalFiles().size() == selectedFiles.size())
                activity.setTapBottomTipsWithState(selectedFiles.size(), true);
            else
                activity.setTapBottomTipsWithState(selectedFiles.size(), false);

            fileAdapter.notifyDataSetChanged();

        } else {
            if(file.isDamaged()){
                TopToast.showToast(getActivity(),getResources().getString(R.string.file_damage));
            }else{
                Intent playIntent = new Intent(getActivity(), HDFileShowActivity.class);
                // Mode 0 with the list index tells the show activity which list and entry to
                // display.
                playIntent.putExtra("param_mode", 0);
                playIntent.putExtra("param_index",position);
                startActivity(playIntent);
            }
        }

    }

    /**
     * Position 0 deletes and position 1 shares the selection. Only the adapter leaves edit mode
     * here; selectedFiles is kept, because the chosen action still needs it.
     */
    public void onChildClickConfirm(int position) {
        DebugLog.log(0, CLASS_LABEL, "onChildClickConfirm(" + position + ")");
        fileAdapter.setEditMode(false);
        fileAdapter.notifyDataSetChanged();

        switch (position) {
            case 0:
                deleteOpt();
                break;
            case 1:
                shareMoreOpt();
                break;
            default:
                break;
        }
    }

    private void refreshSizeBar() {
        DebugLog.log(0, CLASS_LABEL, "refreshSizeBar()");
        totalSpace = AppState.getTotalStorage();
        freeSpace = AppState.getAvailableStorage();

        leftSizeText.setText(Formatter.formatFileSize(getActivity(), freeSpace));
        totalSizeText.setText(Formatter.formatFileSize(getActivity(), totalSpace));
        // Percentage of space used, e.g. total 32 GB and free 8 GB give 100 × 24 / 32 = 75.
        int progress = (int)(100.0 * (totalSpace - freeSpace) / totalSpace);
        sizeProgressBar.setProgress(progress);
    }

    /**
     * With nothing selected it only logs; otherwise it shows the busy dialog and queues message 1.
     */
    private void deleteOpt() {
        DebugLog.log(0, CLASS_LABEL, "deleteOpt()");
        if (null == selectedFiles || selectedFiles.size() <= 0) {
            DebugLog.log(0, CLASS_LABEL, "deleteOpt() count == 0");
        } else {
            showActingDialog(getResources().getString(R.string.file_deleting));
            // The deletion runs in a later message, so the dialog can appear before the loop
            // starts.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs from message 1. It deletes each selected file from disk and drops it from the manager's
     * list by name; a missing file or a failed delete is only logged, and the loop goes on. It
     * always ends by queueing message 2.
     */
    final void handleDeleteFiles() {
        DebugLog.log(0, CLASS_LABEL, "handleDeleteFiles()");
        int length = selectedFiles.size();
        DebugLog.log(0, CLASS_LABEL, "handleDeleteFiles() size = " + length);
        for (int i = 0; i < length; i++) {
            FileInfo file = (FileInfo) selectedFiles.get(i);
            File deleteFile = new File(file.getLocation());
            if (deleteFile.exists()) {
                if (deleteFile.delete()){
                    DebugLog.log(0, CLASS_LABEL, deleteFile.getName() + " delete success!");
                    FilesListManager.getInstance().removeFile(deleteFile.getName());
                }else{
                    DebugLog.log(3, CLASS_LABEL, deleteFile.getName() + " delete fail!");
                }
            } else{
                DebugLog.log(3, CLASS_LABEL, deleteFile.getName() + " file not exist!");
            }
        }
        // Message 2 runs deleteOptEnd.
        handler.sendEmptyMessage(2);
    }

    /**
     * Closes the busy dialog, empties the selection and shows the success toast even if some
     * deletes failed. It then queues a refresh a second later and asks the activity to reload its
     * device tab.
     */
    final void deleteOptEnd() {
        DebugLog.log(0, CLASS_LABEL, "deleteOptEnd()");
        dismissDialog(actingDialog);
        selectedFiles.clear();
        TopToast.showTopToast(getActivity(), getResources().getString(R.string.file_delete_ok), true);
        handler.sendEmptyMessageDelayed(0, 1000);
        activity.reloadDeviceTab();
    }

    /**
     * Builds one send intent carrying every selected file as a file URI, with a single MIME type
     * for the whole set.
     */
    private void shareMoreOpt() {

        DebugLog.log(0, CLASS_LABEL, "shareMoreOpt()");
        if (null == selectedFiles || selectedFiles.size() <= 0) {
            DebugLog.log(1, CLASS_LABEL,
                    "shareOpt() size = 0");
        } else {
            String type ="*/*";
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (int i = 0, length = selectedFiles.size(); i < length; i++) {
                FileInfo file = (FileInfo) selectedFiles.get(i);
                File shareFile = new File(file.getLocation());
                // One type for the whole selection: a mixed selection is shared as */*.
                String fileType = getMimeType(shareFile);
                type = i == 0 || type.equals(fileType) ? fileType : "*/*";
                Uri uri = Uri.fromFile(shareFile);
                imageUris.add(uri);
            }
            // One file uses ACTION_SEND with a single stream extra; more than one uses
            // ACTION_SEND_MULTIPLE with a list.
            boolean shareMultiple = imageUris.size() > 1;
            String action = shareMultiple ? Intent.ACTION_SEND_MULTIPLE
                    : Intent.ACTION_SEND;
            Intent shareIntent = new Intent(action);
            if(shareMultiple){
                shareIntent.setType(type);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            }else{
                shareIntent.setType(type);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
            }

            // The selection is cleared right after the dialog opens; the intent already holds the
            // URIs.
            showShareDialog(shareIntent);
            shareOptEnd();

        }
    }


    @SuppressLint("DefaultLocale")
    private String getMimeType(File file){
        String type = "object";
        String str = file.getName();
        String sub = str.substring(str.lastIndexOf(".") + 1, str.length()).toLowerCase();
        if (sub.equals("m4a") || sub.equals("mp3") || sub.equals("mid") || sub.equals("xmf") || sub.equals("ogg") || sub.equals("wav"))
        {
            type = "audio";
        }else if(sub.equals("3gp") || sub.equals("mp4")){
            type = "video";
        }else if(sub.equals("jpg") || sub.equals("gif") || sub.equals("png") || sub.equals("jpeg") || sub.equals("bmp")){
            type = "image";
        }else if(sub.equals("apk")){
            type = "application/vnd.android.package-archive";
        }else{
            type ="*";
        }

        if(sub.equals("apk")){
            return type;
        }else{
            return type+"/*";
        }

    }

    /**
     * Shows the share pick list; a pick leads on through ShareDialogListener.
     */
    private void showShareDialog(final Intent intent) {
        DebugLog.log(0, CLASS_LABEL, "showShareDialog()");
        // Built once and reused on later shares.
        if (shareDialog == null)
            shareDialog = new ListDialog(getActivity(),
                    R.style.confirm_dialog, getResources().getStringArray(R.array.share_list_view));
        shareDialog.show();
        shareDialog.setContentText(getResources().getString(R.string.file_opt_share));

        // A new listener each time, so the share carries this selection's intent.
        shareItemClickListener = new ShareDialogListener(this,intent);

        shareDialog.setItemClickListener(shareItemClickListener);

    }

    /**
     * Each of these three methods points the intent at a fixed activity of another app, by package
     * and class name.
     */
    void setQQComponent(Intent intent) {
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
    }

    void setWeChatComponent(Intent intent) {
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
    }

    void setWeChatTimelineComponent(Intent intent) {
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
    }


    /**
     * Resets each selected file's editing flag and then empties the list, keeping the two in step.
     */
    private void shareOptEnd() {
        DebugLog.log(0, CLASS_LABEL, "shareOptEnd()");
        for (int i = 0, length = selectedFiles.size(); i < length; i++) {
            FileInfo file = (FileInfo) selectedFiles.get(i);
            file.setEditing(false);
        }
        selectedFiles.clear();
    }

    /**
     * Does nothing for a null dialog or one that is not showing.
     */
    void dismissDialog(final Dialog dialog) {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Reuses one dialog; it cannot be cancelled with Back, so the user must press confirm or
     * cancel.
     */
    void showConfirmDialog(String content,View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        DebugLog.log(0, CLASS_LABEL, "showConfirmDialog()");
        if (confirmDialog == null)
            confirmDialog = new ConfirmDialog(getActivity(), R.style.confirm_dialog);
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        confirmDialog.setContentText(content);
        // A null listener leaves the one set by an earlier call in place.
        if (confirmListener != null)
            confirmDialog.setConfirmListener(confirmListener);
        if (cancelListener != null)
            confirmDialog.setCancelListener(cancelListener);
    }

    /**
     * 更改网络类型:移动数据设为可用,WiFi设为不可用
     */
    private void turnOffNetworks(Context context) {
        // Looks up mobile data through reflection and switches it on if it is off, then turns
        // Wi-Fi off.
        if (null != context) {
            ConnectivityManager conManager = null;
            try {
                conManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean mobileEnable = invokeBooleanNetworkMethod(conManager,
                        "getMobileDataEnabled", null);

                if (!mobileEnable) {
                    invokeNetworkMethodForBoolean(conManager, "setMobileDataEnabled", true);
                }
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询网络的属性
     *
     * @throws IllegalAccessException    私有成员收控异常
     * @throws NoSuchMethodException     方法未找到异常
     * @throws InvocationTargetException 调用目标異常
     */
	private boolean
    invokeBooleanNetworkMethod(ConnectivityManager connectManager,
                               String method, Object[] paramObject) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Finds a public method by name on the manager's class and returns its result unboxed to
        // boolean; a null argument array means a method with no parameters.
        Class<?> cMgr = connectManager.getClass();
        Class<?>[] classes = null;
        classes = new Class[paramObject == null ? 0 : 1];
        if (null != paramObject)
            classes[0] = paramObject.getClass();
        Method setMobileDataEnabledMethod = cMgr.getMethod(method,classes);
        return (Boolean) setMobileDataEnabledMethod.invoke(connectManager,paramObject);
    }

    /**
     * 设置网络的属性
     *
     * @throws IllegalAccessException    私有成员收控异常
     * @throws NoSuchMethodException     方法未找到异常
     * @throws InvocationTargetException 调用目标異常
     */
    private Object invokeNetworkMethodForBoolean(
            ConnectivityManager connectManager, String method,
            boolean paramObject) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Looks up a method that takes one primitive boolean; the argument is boxed when it is
        // passed to invoke.
        Class<?> cMgr = connectManager.getClass();
        Class<?>[] classes = new Class[1];
        classes[0] = boolean.class;

        Method setMobileDataEnabledMethod = cMgr.getMethod(method, classes);
        return setMobileDataEnabledMethod.invoke(connectManager, paramObject);
    }

    /**
     * Updates the size bar every time, then either reloads the manager's local file list or, while
     * a task is active or the app is busy, only retries.
     */
    public void refreshListView() {
        DebugLog.log(0, CLASS_LABEL, "refreshListView()");
        refreshSizeBar();

        // While a task is active or the app is busy, only another refresh is scheduled a second
        // later; otherwise the manager reloads its list.
        if((AppState.activeTask != null) || AppState.busy) handler.sendEmptyMessageDelayed(0, 1000);
        else FilesListManager.getInstance().refreshLocalFiles();
    }

    /**
     * Unregisters any earlier receiver first, so a second view creation does not register twice;
     * it listens for the "refresh_list_filter_local" action.
     */
    private void registerRefreshReceiver() {
        DebugLog.log(0, CLASS_LABEL, "registerRefreshReceiver()");
        unregisterRefreshReceiver();
        refreshReceiver = new LocalRefreshReceiver(this);

        IntentFilter intentFilter = new IntentFilter("refresh_list_filter_local");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Only unregisters when a receiver was registered.
     */
    private void unregisterRefreshReceiver() {
        DebugLog.log(0, CLASS_LABEL, "unregRefreshReceiver()");
        if (null != refreshReceiver)
            getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Reuses one non-cancellable busy dialog; a null message keeps the text it already shows.
     */
    void showActingDialog(String message) {
        DebugLog.log(0, CLASS_LABEL, "showActingDialog()");
        if (null == actingDialog) {
            actingDialog = new LoadingDialog(getActivity(), R.style.confirm_dialog);
        }
        actingDialog.show();
        actingDialog.setCancelable(false);
        actingDialog.setLoading(true);
        if (message != null)
            actingDialog.setContent(message);
    }

    /**
     * Leaving edit mode also clears all selection flags and the list; entering it keeps any
     * earlier selection.
     */
    public void setEditMode(boolean editMode) {
        if (editMode) {
            fileAdapter.setEditMode(editMode);
        } else {
            fileAdapter.setEditMode(editMode);
            if (null != selectedFiles
                    && selectedFiles.size() > 0) {
                DebugLog.log(
                        3,
                        CLASS_LABEL,
                        "setEditMode() selectedFiles = "
                                + selectedFiles);

                for (int i = 0, length = selectedFiles.size(); i < length; i++) {
                    FileInfo file = (FileInfo) selectedFiles.get(i);
                    file.setEditing(false);
                }
                selectedFiles.clear();
            }
        }

        fileAdapter.notifyDataSetChanged();

    }

    /**
     * Queues message 0, so the refresh runs later through the handler, not inside this call.
     */
    public void requestRefresh() {
        DebugLog.log(0, CLASS_LABEL, "handlerRefreshListView()");

        handler.sendEmptyMessage(0);
    }

    /**
     * Rebuilds the selection from scratch so no file is counted twice, then reports the new count.
     */
    public void onChooseAll() {
        DebugLog.log(0, CLASS_LABEL, "chooseAllRtn()");
        if (selectedFiles == null) {
            selectedFiles = new ArrayList();
        } else {
            selectedFiles.clear();
        }
        setAllChosen(true);
        activity.setTapBottomTips(selectedFiles.size());
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag and reports zero selected.
     */
    public void onDisChooseAll() {
        DebugLog.log(0, CLASS_LABEL, "disChooseAllRtn()");
        if (selectedFiles == null) {
            selectedFiles = new ArrayList();
        } else {
            selectedFiles.clear();
        }
        setAllChosen(false);

        activity.setTapBottomTips(0);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Sets each file's editing flag and adds every chosen file to selectedFiles, which the callers
     * have already emptied.
     */
    private void setAllChosen(boolean isChosen) {
        DebugLog.log(0, CLASS_LABEL, "setListChoose()");
        List fileList = FilesListManager.getInstance().getLocalFiles();

        if (null != fileList && fileList.size() > 0) {
            for (int i = 0, length = fileList.size(); i < length; i++) {
                FileInfo file = (FileInfo) fileList.get(i);

                boolean isNeed = true;
                // In share mode 1 type-1 files are never chosen, even by choose-all, and it stops
                // at five files as single taps do.
                if((file.getType() == 1 || selectedFiles.size() >= 5) && shareMode == 1){
                    isNeed = false;
                }else{
                    isNeed = isChosen;
                }
                file.setEditing(isNeed);
                if (isNeed)
                    selectedFiles.add(file);
            }
        } else {
            DebugLog.log(0, CLASS_LABEL,
                    "setListChoose() list = null || size <=0");
        }
    }


    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * When the image load failed because its file is missing, the manager marks that entry as
     * damaged, so a later tap shows the damage toast instead of opening it.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        DebugLog.log(2, CLASS_LABEL,"onLoadingFailed:" + imageUri + " {" + describeFailure(failReason) + "}");
        Throwable e = failReason.getCause();
        // Matches on the exception's class name, not its type, so any class whose name contains
        // that text counts.
        if(e != null && e.getClass().toString().contains("FileNotFoundException")) {
            FilesListManager.getInstance().updateDamage(0,imageUri,true);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {


    }

    /**
     * Example with no cause: "Throwable=null; ||FailType=" followed by the type and its class in
     * brackets.
     */
    private String describeFailure(FailReason failReason){
        Throwable throwable = failReason.getCause();
        FailReason.FailType failType = failReason.getType();

        String failDescription = "Throwable="+throwable;
        if(null != throwable){
            failDescription += "["+throwable.getClass().toString()+"]";
        }
        failDescription += "; ||FailType="+failType;
        if(null != failType){
            failDescription += "["+failType.getClass().toString()+"]";
        }
        return failDescription;
    }

}
