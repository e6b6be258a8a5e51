/*
 * Lets the user pick a device Wi-Fi network from a pull-to-refresh list and connect to it.
 * onCreate builds the views, initialises the tool client and registers with HDWifiManager as a
 * listener. List changes and connection results then arrive through onListChanged and
 * onConnectStateChanged, which post message 1001 to the handler. Clicks go through
 * handleItemClick, which opens HDMainActivity, connects with a saved password or asks for one
 * first. Dialogs are created lazily and reused.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshLayout;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.manager.HDWifiManager;
import com.obnotec.hdowl.manager.WifiNetwork;
import com.obnotec.hdowl.manager.WifiListener;
import com.obnotec.hdowl.widget.InternalListView;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.PasswordDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.UnToolClient;

import java.util.List;

@SuppressLint("NewApi")
public class HDWiFiSelectActivity extends Activity implements
										View.OnClickListener,WifiListener{
	/**
	 * Simple class name, used as the tag for every DebugLog call in this activity.
	 */
	final String tag = this.getClass().getSimpleName();

	WiFiListAdapter wifiAdapter;
	PasswordDialog passwordDialog;
	
	MidConfirmDialog passwordErrorDialog;
	MidConfirmDialog disconnectDialog;

	String connectedSsid;
	
	private View deviceItemView;
	private TextView connectedNameView;
	private ImageView connectedStateView;
	
	PullToRefreshLayout refreshLayout;
	
    private LoadingDialog connectProgressDialog;
	
    int backPressCount =0; 
    
    @SuppressLint("HandlerLeak")
	Handler handler = new WiFiSelectHandler(this);
    
    /**
     * Null-safe dismiss, so onDestroy can pass dialogs that were never created.
     */
    private void dismissDialog(Dialog dialog){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	static void refreshList(HDWiFiSelectActivity activity, List devices) {
		activity.refreshUI(devices);
	}
	
	
	/**
	 * The dialog is built once and reused, but the ssid and a new PasswordConfirmListener are set
	 * after show() on every call.
	 */
	private void showPasswordDialog(String ssid){
		if (passwordDialog == null) {
			passwordDialog = new PasswordDialog(this, R.style.confirm_dialog);
		}
		passwordDialog.show();
		passwordDialog.setSsid(ssid);
		passwordDialog.setConnectListener(new PasswordConfirmListener(this));
	}
	
	private void showPasswordErrorDialog(String title,String ssid){
		if (passwordErrorDialog == null) {
			passwordErrorDialog = new MidConfirmDialog(this,R.style.confirm_dialog);
		}
		// Configured only when not already visible, so a second error while it shows keeps the
		// first ssid for DismissAndConnectListener.
		if (!passwordErrorDialog.isShowing()) {
			passwordErrorDialog.show();
			passwordErrorDialog.setCancelable(false);
			passwordErrorDialog.setContent(title);
			passwordErrorDialog.setConfirmListener(new DismissAndConnectListener(this, ssid));
		}
	}

	/**
	 * Example: with connected SSIDs [A, B] and current Wi-Fi B, the top row shows B with its icon
	 * selected, and B is then dropped from the lower list.
	 */
	private void refreshUI(List<?> devices) {
		DebugLog.log(1,tag, "refreshUI:"+devices);
		
        connectedSsid = HDWifiManager.getInstance(this).getCurrentSsid();
		List<String> connectedSsids = AppState.getConnectedSsids();
		if(connectedSsids.size() > 0){
			String currentSsid = connectedSsids.get(connectedSsids.size()-1);
			connectedNameView.setText(currentSsid);
			connectedStateView.setSelected(currentSsid.equals(connectedSsid));
		}else{
			connectedNameView.setText(R.string.app_disconnect);
			connectedStateView.setSelected(false);
		}
		
		// Must run after the row text is set, because excludeConnected matches network names
		// against that text.
		devices = excludeConnected(devices);
		
		wifiAdapter.setItems(devices);
		wifiAdapter.notifyDataSetChanged();
	}


	/**
	 * Mutates the passed list and removes only the first network whose name equals the row text;
	 * the loop stops right after that removal.
	 */
	private List<?> excludeConnected(List<?> devices) {
		for (WifiNetwork network : (List<WifiNetwork>)devices) {
			if(network.getName().equals(connectedNameView.getText().toString())){
				devices.remove(network);
				break;
			}
		}
		return devices;
	}


	

	/**
	 * Must run before any refreshUI, which writes to connectedNameView and wifiAdapter; the pull,
	 * release and refreshing labels all show the scanning text.
	 */
	private void initView() {
		DebugLog.log(0,tag, "initView");
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.local_listbg);
		
		String label = (String) getResources().getText(R.string.wifi_scanning);
		ILoadingLayout loadingLayout = refreshLayout.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel(label);
		loadingLayout.setRefreshingLabel(label);
		loadingLayout.setReleaseLabel(label);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));
		
		// The top row sits inside my_device_layout, and its clicks reach onClick as file_child_bg.
		deviceItemView = findViewById(R.id.my_device_layout).findViewById(R.id.file_child_bg);
		deviceItemView.setOnClickListener(this);
		
		connectedNameView = (TextView) deviceItemView.findViewById(R.id.wifi_child_name);
		connectedNameView.setText(R.string.app_disconnect);
		connectedStateView = (ImageView) deviceItemView.findViewById(R.id.wifi_child_state);
		
		InternalListView listview = (InternalListView) findViewById(R.id.wifi_search_list);
		refreshLayout.setInternalListView(listview);
		wifiAdapter = new WiFiListAdapter(this);
		listview.setAdapter(wifiAdapter);
		listview.setOnItemClickListener(new ItemClickListener(this));

		Button myFilesBtn = (Button)findViewById(R.id.my_files_btn);
		myFilesBtn.setOnClickListener(this);
		
	}

	static void showPasswordInput(HDWiFiSelectActivity activity, String ssid) {
		activity.showPasswordDialog(ssid);
	}
	

	

	/**
	 * Unlike the error dialog, the content and confirm listener are reset even while it is
	 * showing, so the latest message wins.
	 */
	private void showDisconnectDialog(String content){
		if (disconnectDialog == null) {
			disconnectDialog = new MidConfirmDialog(this,R.style.confirm_dialog);
		}
		if (!disconnectDialog.isShowing()) {
			disconnectDialog.show();
		}
		disconnectDialog.setCancelable(false);
		disconnectDialog.setContent(content);
		disconnectDialog.setConfirmListener(new DisconnectConfirmListener(this));
	}
	
	
	/**
	 * 连接wifi设备
	 * @param ssid
	 * @param password
	 */
	final void connectWifi(String ssid, String password) {
		//如果wifi禁用，则不处理
		if(!HDWifiManager.getInstance(this).isWifiEnabled()){
			TopToast.showToast(this, getResources().getString(R.string.wifi_enable_content));
			return;
		}
		DebugLog.log(1,tag, "connectWifi:"+ssid);
		// The progress dialog stays up until onConnectStateChanged gets any state other than the
		// one logged as connecting.
		showConnectingDialog();
		HDWifiManager.getInstance(this).connectWifi(ssid, password);
	}

	private void showConnectingDialog() {
		if(connectProgressDialog == null)
			connectProgressDialog = new LoadingDialog(this,R.style.confirm_dialog);
		
		if(!connectProgressDialog.isShowing()){
			connectProgressDialog.show();
			connectProgressDialog.setCancelable(false);
			connectProgressDialog.setContent(getResources().getString(R.string.wifi_connecting));
			connectProgressDialog.setLoading(true);
		}
	}

	

	private void initEnvironment() {
		DebugLog.log(0,tag, "initEnvironment");
		UnToolClient.getInstance().init(getApplicationContext());
	}

	/**
	 * A name containing the disconnect label opens the disconnect dialog. A name with no saved
	 * CCDevice asks for a password. A saved one that is already the current Wi-Fi is saved again
	 * and opens the main screen without reconnecting. Any other saved one connects with its stored
	 * password.
	 */
	final void handleItemClick(String ssid) {
		DebugLog.log(0,tag, "onClickEvent:" + ssid);
	
		if(ssid.contains(getResources().getString(R.string.app_disconnect))){
			showDisconnectDialog(getResources().getString(R.string.wifi_dev_disconnect));
			return;
		}else{
			CCDevice ccDevice = AppState.findDevice(ssid);
			if(ccDevice == null){
				showPasswordDialog(ssid);
			}else{
				String password = ccDevice.getSsidPassword();
				if(ssid.equals(HDWifiManager.getInstance(this).getCurrentSsid())){
					saveWifiConfig(ssid, password);
					openMainActivity(ssid);
				}else{
					connectWifi(ssid, password);
				}
			}
		}

	}
	
	
	private void saveWifiConfig(String ssid,String password){
		//先移除旧的记录
		AppState.removeWifi(ssid);

		//保存连接信息
		AppState.saveDevice(new CCDevice(ssid,password,""));
		
	}

	/**
	 * Leaves offline mode, passes the SSID as the "ssid" extra and finishes this screen, so Back
	 * does not return here.
	 */
	private void openMainActivity(String ssid) {
		AppState.offlineMode = false;
		
		Intent intent = new Intent(this, HDMainActivity.class);
		intent.putExtra("ssid", ssid);
		startActivity(intent);
		
		finish();
	}



	@Override
	public void onListChanged() {
		// List changes are redrawn only while the list is on screen.
		if(refreshLayout.isShown()){
			handler.sendEmptyMessage(1001);
		}
	}

	private void removeWifi(String connectingSsid) {
		AppState.removeWifi(connectingSsid);
	}

	/**
	 * The state logged as connecting returns early, which keeps the progress dialog and skips the
	 * refresh. Every other state, unknown ones included, ends by dismissing the progress dialog
	 * and posting 1001. The over-time state saves the config instead of removing it and then falls
	 * through to default.
	 */
	@Override
	public void onConnectStateChanged(int wifiState,String ssid,String password) {
		switch (wifiState) {
		case 45057:
			DebugLog.log(0,tag, "wifiConnecting:"+ssid);
			//连接中，保持加载框
			return;
		case 45058:
			DebugLog.log(0,tag, "wifiConnectSuccess:"+ssid);
			saveWifiConfig(ssid,password);
			openMainActivity(ssid);
			break;
		case 45061:
			DebugLog.log(1, tag, "WIFI_ERROR_AUTHENTICATING!");
			removeWifi(ssid);
			showPasswordErrorDialog(getResources().getString(R.string.connect_wifi_pwd_error),ssid);
			break;
	        case 45059:
	        	DebugLog.log(2,tag, "wifiConnectFail:"+ssid);
			removeWifi(ssid);
			showDisconnectDialog(getResources().getString(R.string.connect_wifi_fail));
			break;
	        case 45060:
	        	DebugLog.log(2,tag, "wifiConnectOverTm"+ssid);
	        	saveWifiConfig(ssid,password);
			showDisconnectDialog(getResources().getString(R.string.connect_wifi_overtime));
	        default:
	            break;
		}
		dismissDialog(connectProgressDialog);
		handler.sendEmptyMessage(1001);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_child_bg:
			handleItemClick(connectedNameView.getText().toString());
			break;
		case R.id.my_files_btn:
			AppState.offlineMode = true;
			AppState.currentDevice = null;
			startActivity(new Intent(this, HDFileActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.log(0,tag, "onCreate");
		
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_wifiselect_hd);

		initView();
		initEnvironment();
		
		HDWifiManager.getInstance(this).init().addListener(this);
		
		handler.sendEmptyMessage(1001);
		
	}

	@Override
	protected void onDestroy() {
		DebugLog.log(0,tag, "onDestroy");

		// Queued messages are dropped first so none runs after teardown, and each dialog is
		// dismissed so none outlives the activity window.
		handler.removeCallbacksAndMessages(null);
		
		dismissDialog(passwordDialog);
		dismissDialog(connectProgressDialog);
		dismissDialog(passwordErrorDialog);
		dismissDialog(disconnectDialog);
		HDWifiManager.getInstance(this).removeListener(this);
		
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // The first press (repeats ignored) shows a toast, posts 1002 after 2000 ms and returns
	    // false without calling super, so no default back action runs; the second press calls
	    // AppState.exitApp.
	    if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	    	backPressCount ++;
	    	if(backPressCount == 2){
	    		AppState.exitApp(this);
	    		
	    	}else if(backPressCount == 1){
	    		TopToast.showToast(this, getResources().getString(R.string.back_click_toast));
	    		handler.sendEmptyMessageDelayed(1002, 2000);
	    		return false;
	    	} 
	    } 
	    return super.onKeyDown(keyCode, event); 
	} 
	

	@Override
	protected void onResume() {
		DebugLog.log(0,tag, "onResume");
		super.onResume();
		refreshLayout.demo();
	}

	@Override
	protected void onStop() {
		DebugLog.log(0,tag, "onStop");
		super.onStop();
	}
}
