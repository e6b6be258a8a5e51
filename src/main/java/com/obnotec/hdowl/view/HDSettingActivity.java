/*
 * Shows the device settings screen as an expandable list built from resource arrays, and keeps its
 * value cells in step with replies from the connected device. Outgoing requests go from
 * sendIOCtrlMsg, syncTimeToDev or getAllConfig into sendMessage, which queues them on handler with
 * what = 1. Replies come back through pollListener, which onCreate and onResume register with
 * UnToolClient, and reach handleRefreshUI. That method shows a toast for set replies or updates
 * the card and config cells, then ends in refreshValues unless it returns early. groupValues is
 * the table the adapter draws, so every writer calls notifyDataSetChanged afterward. onResume
 * registers the watcher and the network receiver and clears isStopped; onStop undoes both and sets
 * isStopped, so replies that arrive while the screen is hidden are dropped.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.adapter.SettingListAdapter;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.OnPositionChangeListener;
import com.obnotec.hdowl.widget.PortraitSettingDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.IntBytes;
import com.meltelin.un.tool.util.PacketBuilder;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.SetCmdResp;
import com.meltelin.un.tool.util.TfCapacity;
import com.meltelin.un.tool.util.UnToolClient;

import java.util.Calendar;

/**
 * @ClassName: HDSettingActivity
 * @Description: TODO(系统设置界面)
 */
@SuppressLint("NewApi")
public class HDSettingActivity extends Activity implements View.OnClickListener
{
    private ExpandableListView listView;
    private SettingListAdapter adapter;
    private Resources resources;
    /**
     * Set at the end of onStop and cleared at the end of onResume; while it is true,
     * handleRefreshUI ignores every reply.
     */
    private boolean isStopped;

    private TypedArray groupIcons;
    private String[] groupNames;
    /**
     * The tables below are indexed [group][child]; index 3 holds empty arrays, so the fourth group
     * has no children.
     */
    private int[][] groupTags;
    /**
     * Cells written in code: [0][0] is "1" or "0" for sync time, [1][0] is phone storage and
     * [1][1] is card capacity, both as "remain/total".
     */
    private String[][] groupValues;
    private String[][] groupItems;

    ConfirmDialog confirmDialog;
    MidConfirmDialog disconnectDialog;
    private LoadingDialog loadingDialog;
    PortraitSettingDialog portraitDialog;
    //返回 按钮
    private Button backButton;
    private SystemDialogWatcher deviceMonitor;
    private ConnectivityReceiver networkReceiver;
    /**
     * Baseline for checkNetworkChanged; it is only assigned when the receiver is first created.
     */
    private String lastNetworkInfo = "";
    /**
     * handleRefreshUI opens the disconnect dialog only while this is false.
     */
    private boolean disconnectShown = false;

    // 请求回应监听器
    private ResultCallback pollListener = new UnToolCallbackHandler(this);
    // listview的每一项的选择器监听器
    private ToggleListener itemListener = new ToggleButtonListener(this);
    // 设置窗口监听器
    private OnPositionChangeListener portraitListener = new ValueChangeListener(this);
    // 重新连接监听器
    private View.OnClickListener reconnectListener = new DismissClickListener(this);

    /**
     * Each request built here passes through this queue, along with the delayed steps after a
     * format; onDestroy empties it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new SettingHandler(this);


    /**
     * @Method: initList
     * @Description: TODO(初始化列表数据)
     */
    private void initList()
    {
        // Must run after initGroupData, because the adapter is built from the arrays that method
        // loads.
        adapter = new SettingListAdapter(this, groupNames, groupIcons, groupItems, groupTags, groupValues);
        adapter.setToggleListener(itemListener);
        listView.setAdapter(adapter);
        // A null indicator removes the default expand arrow from group headers.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new GroupClickListener(this));
        listView.setOnChildClickListener(new ChildClickListener(this));
    }



    /**
     * @Method: showSetResult
     * @Description: TODO(显示设置结果)
     * @param :int result 返回设置结果
     */
    private void showSetResult(int result)
    {
        // A result of 0 picks the success text; any other value picks the failure text and is
        // passed on so the toast is styled as a failure.
        showSetResultDialog((result == 0) ? getResources().getString(R.string.set_success) : getResources().getString(R.string.set_fail), result);
    }


    /**
     * @Method: sendIOCtrlMsg
     * @Description: TODO(发送数据到后台)
     * @param :int cmd 控制码
     * @param :int value 值
     */
    void sendIOCtrlMsg(int cmd, int value)
    {
        // The int value is packed with IntBytes and addressed to the current device's sid, so
        // currentDevice must be non-null here; unlike getAllConfig, this method does not check it.
        DebugLog.log(0, "HDSettingActivity", "sendIOCtrlMsgToDevs" + cmd + "," + value + ")");
        sendMessage(new IoCtrlMessage(AppState.currentDevice.getSid(), cmd, IntBytes.intToBytes(value), IntBytes.getByteLength()));
    }


    // 将数据发送到后台
    private void sendMessage(IoCtrlMessage msg)
    {
        DebugLog.log(0, "HDSettingActivity", "sendIOCtrlMsgToDevs()");
        // A null message is logged and dropped; nothing is queued.
        if (msg == null)
        {
            DebugLog.log(3, "HDSettingActivity", "sendIOCtrlMsgToDevs() error msg == null");
            return;
        }
        DebugLog.log(0, "HDSettingActivity", "sendIOCtrlMsgToDevs() type = " + msg.getType());
        // The request is queued with what = 1 rather than sent here, so it runs in queue order
        // with the delayed messages 3, 5 and 8.
        Message message = this.handler.obtainMessage();
        message.obj = msg;
        message.what = 1;
        this.handler.sendMessage(message);
    }



    void handleRefreshUI(IoCtrlReply msg)
    {
        DebugLog.log(0, "HDSettingActivity", "handleRefreshUI()" + msg);
        int type = msg.getIOCtrlType();
        // Replies that arrive while stopped or with no current device leave the list untouched.
        if ((this.isStopped) || (AppState.currentDevice == null))
        {
            DebugLog.log(0, "HDSettingActivity", "handleRefreshUI(" + type + ")  error isOnstop or device == null");
            return;
        }
        switch (type)
        {
            // 设备断开
            case 8196:
            case 41057:
                // The first disconnect reply shows the dialog and then falls through to
                // refreshValues; when disconnectShown is already true the method returns without
                // refreshing.
                if (!disconnectShown)
                {
                    showDisconnectDialog(getResources().getString(R.string.device_disconnect), reconnectListener);
                    break;
                }
                return;

            // These set replies all take the same path: the SetCmdResp value goes to
            // showSetResult, where 0 counts as success.
            case 40962:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 40964:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 40966:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 40968:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 40970:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 40974:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            // 同步主机时间
            case 40978:
                int f = (new SetCmdResp(msg.getData())).value;
                if (f == 0)
                {
                    DebugLog.log(0, "HDSettingActivity", "NAT_CMD_SET_TIME_RESP  set success!");
                }
                else
                {
                    DebugLog.log(3, "HDSettingActivity", "NAT_CMD_SET_TIME_RESP  set fail!");
                }
                // The toast text is the sync-time label joined with the success or fail word, and
                // the toast style follows f.
                showSetResultDialog(resources.getString(R.string.set_synctime) + resources.getString((f == 0) ? R.string.success : R.string.fail), f);
                break;

            case 40990:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            // 格式化tf卡
            case 40992:
                SetCmdResp resp = new SetCmdResp(msg.getData());
                // On success the handler gets message 3 after 1 s and message 8 after 2 s, and a
                // broadcast tells listening screens to refresh. A failure is only logged and shows
                // no toast.
                if (resp.value == 0)
                {
                    DebugLog.log(0, "HDSettingActivity", "NAT_CMD_FORMAT_TF_CARD_RESP  set success!");
                    handler.sendEmptyMessageDelayed(3, 1000);
                    sendFormatBroadcast();
                    handler.sendEmptyMessageDelayed(8, 2000);
                }

                else
                {
                    DebugLog.log(3, "HDSettingActivity", "NAT_CMD_FORMAT_TF_CARD_RESP  set fail!");
                }
                break;

            case 40994:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41003:
                DebugLog.log(0, "HDSettingActivity", "sendIOCtrlResp() NAT_CMD_CHECK_TF_CARD_RESP");
                // The capacity is parsed from the reply payload and stored on the device before
                // the row is redrawn from those stored values.
                TfCapacity st = new TfCapacity(msg.getData());
                DebugLog.log(0, "HDSettingActivity", "NAT_CMD_CHECK_TF_CARD_RESP capacity = " + st);
                AppState.currentDevice.setTfRemain(st.remain);
                AppState.currentDevice.setTfTotal(st.total);
                refreshTFCardCapacity();
                break;

            // 获取所有配置
            case 41013:
                // The payload of this reply is not read; only the locally stored sync-time flag is
                // copied in, and message 5 follows after 500 ms.
                groupValues[0][0] = (AppState.isSyncTimeEnabled(this)) ? "1" : "0";
                handler.sendEmptyMessageDelayed(5, 500);
                break;

            case 41027:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41029:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41035:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41037:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41039:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41041:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41043:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41047:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41049:
                showSetResult((new SetCmdResp(msg.getData())).value);
                break;

            case 41050:
                // This reply is answered by sending request 41002 with value 1, the same request
                // onCreate sends.
                sendIOCtrlMsg(41002, 1);
                break;

            // TF卡容量清零
            case 41051:
                // Zeroing the total makes refreshTFCardCapacity take its "--" branch, so the row
                // reads "--/--".
                AppState.currentDevice.setTfRemain(0L);
                AppState.currentDevice.setTfTotal(0L);
                refreshTFCardCapacity();
                break;

            default:
                break;
        }
        // This runs after every handled case, which re-syncs [0][0] and redraws the list.
        refreshValues();
    }




    void showLoadingDialog(String msg)
    {
        DebugLog.log(0, "HDSettingActivity", "showLoadingDialog()");
        // The dialog is created once and reused; a null msg keeps whatever text it showed before.
        if (this.loadingDialog == null)
        {
            this.loadingDialog = new LoadingDialog(this, R.style.confirm_dialog);
        }
        // The dialog is made non-cancelable on every call, so the user cannot dismiss it; it
        // closes only through dismissLoadingDialog or onDestroy.
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
        if (msg != null)
        {
            this.loadingDialog.setContent(msg);
        }
        this.loadingDialog.setLoading(true);
    }


    private void showSetResultDialog(String msg, int result)
    {
        // The toast is styled as a success only when result is exactly 0.
        TopToast.showTopToast(this, msg, result == 0);
    }




    void showConfirmDialog(String content, View.OnClickListener listener)
    {
        showConfirmDialogWithCancel(content, listener, null);
    }




    private void showConfirmDialogWithCancel(String content, View.OnClickListener listenerOk, View.OnClickListener listenerCancel)
    {
        DebugLog.log(0, "HDSettingActivity", "showConfirmDialog()");
        if (this.confirmDialog == null)
        {
            this.confirmDialog = new ConfirmDialog(this, R.style.confirm_dialog);
        }
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.show();
        this.confirmDialog.setContentText(content);
        // Listeners are replaced only when the argument is non-null. Because the dialog is reused,
        // a null argument leaves the listener from an earlier call in place.
        if (listenerOk != null)
        {
            this.confirmDialog.setConfirmListener(listenerOk);
        }
        if (listenerCancel != null)
        {
            this.confirmDialog.setCancelListener(listenerCancel);
        }
    }

    /**
     * The TypedArray is kept for the adapter instead of being recycled, hence the annotation.
     * Names, icons, items, tags and values line up by group index, and [0][0], [1][0] and [1][1]
     * are written later, so those resource arrays need at least those entries.
     */
    @SuppressLint("Recycle")
    private void initGroupData()
    {
        //获取所有的分组名称
        groupNames = getResources().getStringArray(R.array.setting_group_names);
        //获取所有的分组图标
        groupIcons = getResources().obtainTypedArray(R.array.setting_group_icons);
        //获取所有组项的所有item
        groupItems = new String[][]{
                getResources().getStringArray(R.array.setting_group_0),
                getResources().getStringArray(R.array.setting_group_1),
                getResources().getStringArray(R.array.setting_group_2),
                new String[]{}
        };
        //获取所有group的ID
        groupTags = new int[][]{
                getResources().getIntArray(R.array.setting_group_tag_0),
                getResources().getIntArray(R.array.setting_group_tag_1),
                getResources().getIntArray(R.array.setting_group_tag_2),
                new int[]{}
        };
        //获取所有分group的数值
        groupValues = new String[][]{
                getResources().getStringArray(R.array.setting_group_value_0),
                getResources().getStringArray(R.array.setting_group_value_1),
                getResources().getStringArray(R.array.setting_group_value_2),
                new String[]{}
        };
    }

    private void dismissLoadingDialog(String msg)
    {
        if (this.loadingDialog == null)
            return;
        // A null msg dismisses unconditionally. Otherwise the dialog closes only if it still shows
        // that exact text, so a caller cannot close a loading dialog whose text another step has
        // changed.
        if (msg == null)
        {
            this.loadingDialog.dismiss();
        }
        else if (msg.equals(this.loadingDialog.getContent()))
        {
            this.loadingDialog.dismiss();
        }
    }



    final void showDisconnectDialog(String msg, View.OnClickListener listener)
    {
        if (this.disconnectDialog == null)
        {
            this.disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
        }
        // The dialog is shown and rebound when it is hidden, when msg is null, or when its text
        // differs; a repeat call with the same text while it is showing does nothing.
        if ((!this.disconnectDialog.isShowing()) || (msg == null) || (!msg.equals(this.disconnectDialog.getContent())))
        {
            this.disconnectDialog.show();
            this.disconnectDialog.setContent(msg);
            this.disconnectDialog.setCancelable(false);
            this.disconnectDialog.setConfirmListener(listener);
        }
    }


    /**
     * @Method: refreshValues
     * @Description: TODO(刷新单项配置信息的状态)
     */
    final void refreshValues()
    {
        DebugLog.log(0, "HDSettingActivity", "refreshValues()");
        if (AppState.currentDevice == null)
            return;
        // [0][0] is rewritten from AppState on every refresh, so the row always reflects the
        // stored sync-time setting.
        groupValues[0][0] = (AppState.isSyncTimeEnabled(this)) ? "1" : "0";
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    /**
     * @Method: syncTimeToDev
     * @Description: TODO(同步当前后台时间到主机)
     */
    final void syncTimeToDev()
    {
        DebugLog.log(0, "HDSettingActivity", "syncTimetoDev()");
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; March gives 2, which is sent as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DebugLog.log(0, "HDSettingActivity", "syncTimetoDev() msg = " + year + ":" + month + ":" + day + ":" + hour + ":" + minute + ":" + second);
        byte[] data = PacketBuilder.buildPacket(year, month, day, hour, minute, second);
        // The packed date and time go out as request 40977; handleRefreshUI reports 40978 as the
        // sync-time result.
        sendMessage(new IoCtrlMessage(AppState.currentDevice.getSid(), 40977, data, PacketBuilder.getPacketSize()));
    }

    /**
     * @Method: hideLoading
     * @Description: TODO(隐藏等待Loading条)
     */
    final void hideLoading()
    {
        dismissLoadingDialog(null);
    }

    /**
     * @Method: reconnectDevice
     * @Description: TODO(从新连接设备)
     */
    final void reconnectDevice()
    {
        // currentDevice must be non-null here, because getSid is called on it directly.
        AppState.reconnect(AppState.currentDevice.getSid());
    }



    /**
     * @Method: getAllConfig
     * @Description: TODO(获取所有配置)
     */
    private void getAllConfig()
    {
        DebugLog.log(0, "HDSettingActivity", "getAllConfig()");
        if (AppState.currentDevice == null)
        {
            DebugLog.log(3, "HDSettingActivity", "device is null!!!");
        }
        else
        {
            // The request carries no payload and has length 0; onActivityResult calls this again
            // for request code 1003.
            sendMessage(new IoCtrlMessage(AppState.currentDevice.getSid(), 41012, null, 0));
        }
    }


    /**
     * @Method: initPortraitDialog
     * @Description: TODO(初始化设置窗口)
     */
    final void initPortraitDialog()
    {
        if (this.portraitDialog == null)
        {
            // The dialog is built once and bound to portraitListener; later calls reuse it.
            this.portraitDialog = new PortraitSettingDialog(this, R.style.portrait_set_dialog);
            this.portraitDialog.setOnPositionChangeListener(this.portraitListener);
        }
    }

    final void sendFormatBroadcast()
    {
        DebugLog.log(0, "HDSettingActivity", "handleFormatOption()");
        Intent intent = new Intent();
        // This only notifies receivers registered for the "refresh_list_filter" action; it carries
        // no extras.
        intent.setAction("refresh_list_filter");
        sendBroadcast(intent);
    }

    /**
     * @Method: refreshTFCardResp
     * @Description: TODO(设置TF卡容量（剩余/总）)
     */
    private void refreshTFCardCapacity()
    {
        DebugLog.log(0, "HDSettingActivity", "refreshTFCardResp()");
        String remain = "--", total = "--";
        // A total of 0 keeps both parts as "--". Otherwise both sizes are formatted by AppState
        // and joined as "remain/total".
        if (AppState.currentDevice.getTfTotal() > 0L)
        {
            total = AppState.formatSize(AppState.currentDevice.getTfTotal());
            remain = AppState.formatSize(AppState.currentDevice.getTfRemain());
        }
        remain = remain + "/" + total;
        groupValues[1][1] = remain;
        adapter.notifyDataSetChanged();
    }

    private void refreshPhoneStorage()
    {
        DebugLog.log(0, "HDSettingActivity", "refreshTFCardResp()");
        String remain = "--", total = "--";
        // This shows the phone storage from AppState and writes it to slot [1][0].
        if (AppState.getTotalStorage() > 0L)
        {
            // formatFileSize returns locale-aware units, so a value such as 1.5 GB reads "1.50 GB"
            // or similar.
            remain = Formatter.formatFileSize(this, AppState.getAvailableStorage());
            total = Formatter.formatFileSize(this, AppState.getTotalStorage());
        }
        remain = remain + "/" + total;
        groupValues[1][0] = remain;
        adapter.notifyDataSetChanged();
    }



    /**
     * @Method: registerWiFiConnectReceiver
     * @Description: TODO(注册wifi网络的接受监听器)
     */
    private void registerWifiReceiver()
    {
        DebugLog.log(0, "HDSettingActivity", "registerWiFiConnectReceiver()");
        IntentFilter intentFilter = new IntentFilter();
        // Only connectivity changes are received.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver and the baseline network are created once. Later resumes reuse both, so
        // lastNetworkInfo stays the network seen at the first registration.
        if (this.networkReceiver == null)
        {
            lastNetworkInfo = AppState.getCurrentNetwork(this);
            networkReceiver = new ConnectivityReceiver(this);
        }
        // The receiver is registered on every resume and unregistered in onStop, and those two
        // calls must stay paired.
        this.registerReceiver(networkReceiver, intentFilter);
    }

    final void checkNetworkChanged()
    {
        DebugLog.log(0, "HDSettingActivity", "checkNetWordChanged()");
        String currentNet = AppState.getCurrentNetwork(this);
        // Any network other than the baseline shows the disconnect dialog with reconnectListener;
        // returning to the baseline network shows nothing.
        if (!lastNetworkInfo.equals(currentNet))
        {
            showDisconnectDialog(getResources().getString(R.string.device_disconnect), reconnectListener);
        }
    }

    private void startDeviceMonitor()
    {
        // A new watcher is created on every resume and unregistered in onStop; the two must stay
        // paired. One left by a resume without a stop is unregistered first.
        if (deviceMonitor != null)
        {
            deviceMonitor.unregister();
        }
        deviceMonitor = new SystemDialogWatcher(this);
        deviceMonitor.setListener(new SettingCallback(this));
        deviceMonitor.register();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        DebugLog.log(0, "HDSettingActivity", "onActivityResult()" + requestCode + ":" + resultCode);
        // For request 1001 only result 1002 acts: it reconnects, then asks for confirmation with
        // both an OK and a cancel listener. Request 1003 reloads the config; other codes are
        // ignored.
        if (requestCode == 1001)
        {
            if (resultCode == 1002)
            {
                AppState.reconnect(AppState.currentDevice.getSid());
                showConfirmDialogWithCancel(getResources().getString(R.string.wifi_set_success_restart_app), new DialogDismissClickListener(this), new DialogCloseClickListener(this));
            }
        }
        else if (requestCode == 1003)
        {
            getAllConfig();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                // The button does the same as the back key: it opens HDMainActivity with extra
                // "back" = 1 and finishes this screen.
                Intent intent = new Intent(HDSettingActivity.this, HDMainActivity.class);
                intent.putExtra("back", 1);
                startActivity(intent);

                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DebugLog.log(0, "HDSettingActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // The activity is pushed onto ActivityStack here and removed at the end of onDestroy.
        ActivityStack.getInstance().pushActivity(this);
        DebugLog.log(0, "HDSettingActivity", "onCreateView");
        setContentView(R.layout.activity_setting_new);
        //获取所有的资源
        resources = getResources();
        initGroupData();
        //初始ExpandableListView
        listView = (ExpandableListView) findViewById(R.id.setting_listview);
        initList();

        //返回按钮的点击事件
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        //默认展开列表
        for (int i = 0; i < this.adapter.getGroupCount(); i++)
        {
            this.listView.expandGroup(i);
        }
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // In offline mode no callback is set and no request is sent here, although onResume still
        // sets the callback.
        if (!AppState.offlineMode)
        {
            UnToolClient.getInstance().setResultCallback(this.pollListener);
            getAllConfig();
            sendIOCtrlMsg(41002, 1);
        }
    }

    @Override
    public void onDestroy()
    {
        DebugLog.log(0, "HDSettingActivity", "onDestroy");
        // A null token removes every pending message, including delayed ones, so no queued request
        // or format step fires after teardown.
        handler.removeCallbacksAndMessages(null);
        // Each dialog is dismissed, and its field cleared, only if it is showing at this point.
        if ((this.confirmDialog != null) && (this.confirmDialog.isShowing()))
        {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }
        if ((this.disconnectDialog != null) && (this.disconnectDialog.isShowing()))
        {
            this.disconnectDialog.dismiss();
            this.disconnectDialog = null;
        }
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing()))
        {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if ((this.portraitDialog != null) && (this.portraitDialog.isShowing()))
        {
            this.portraitDialog.dismiss();
            this.portraitDialog = null;
        }
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        // Only the first press acts, because auto-repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            // The key is consumed by returning false after opening the main screen and finishing.
            Intent intent = new Intent(HDSettingActivity.this, HDMainActivity.class);
            intent.putExtra("back", 1);
            startActivity(intent);
            finish();
            flag = false;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onResume()
    {
        DebugLog.log(0, "HDSettingActivity", "onResume");
        // The capacity rows are refreshed before the callback is restored. The card row reads
        // AppState.currentDevice without a null check.
        refreshTFCardCapacity();
        // The phone row is refreshed on each resume because free space may have changed while the
        // screen was hidden.
        refreshPhoneStorage();
        startDeviceMonitor();
        // The value 1 is passed to AppState.setScreenState each time the screen comes to the
        // front.
        AppState.setScreenState(1);
        registerWifiReceiver();
        UnToolClient.getInstance().setResultCallback(this.pollListener);
        super.onResume();
        // isStopped is cleared only after super.onResume, so replies handled before this point are
        // still dropped.
        this.isStopped = false;
    }

    @Override
    public void onStop()
    {
        DebugLog.log(0, "HDSettingActivity", "onStop");
        // The top toast is hidden before the watcher and the receiver are released, so it does not
        // stay over the next screen.
        TopToast.hideTopToast();
        deviceMonitor.unregister();
        if (this.networkReceiver != null)
        {
            unregisterReceiver(this.networkReceiver);
        }
        super.onStop();
        // isStopped is set after super.onStop; from here on handleRefreshUI returns at once.
        this.isStopped = true;
    }



}
