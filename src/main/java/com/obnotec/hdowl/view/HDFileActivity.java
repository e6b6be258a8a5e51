/*
 * Runs a file screen with two swipe pages, local files at index 0 and device files at index 1, and
 * a shared edit mode over them. The top-right button opens an options dialog, and the chosen
 * option goes to refreshTapTips. That method puts the current page into share or edit mode, blocks
 * the tab and option buttons, and slides in top and bottom bars. Choose-all, confirm and back taps
 * are passed to tapListener, while chooseAllReturn, disChooseAllReturn and confirmClickReturn
 * forward actions to whichever page is current. While resumed, the activity takes UnToolClient
 * replies and holds a connectivity receiver, and both can raise one shared disconnect dialog.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.obnotec.hdowl.widget.FileOptDialog;
import com.obnotec.hdowl.widget.FragmentListAdapter;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.UnToolClient;

import java.util.ArrayList;

public class HDFileActivity extends android.support.v4.app.FragmentActivity implements
		View.OnClickListener {
	/**
	 * Built in the constructor around this activity; onDestroy empties its queue so no message
	 * runs after destruction.
	 */
	Handler handler;
	private ViewPager viewPager;
	/**
	 * List order fixes the page indices, local first (0) and device second (1); every
	 * getCurrentItem check below relies on it.
	 */
	private ArrayList tabPages;
	private FileDevFragment deviceTab;
	private FileLocalFragment localTab;
	private FragmentListAdapter pagerAdapter;
	private Button localTabButton;
	private Button deviceTabButton;
	private RelativeLayout topTapsView;
	private Button topBackButton;
	private TextView topTipsText;
	private RelativeLayout bottomTapsView;
	ImageButton topRightButton;
	private Button backButton;
	private TextView bottomTipsText;
	private Button bottomConfirmButton;
	private TapListener tapListener;
	/**
	 * True after a choose tap selected all; showTapsView resets it, so the first choose tap in a
	 * new edit always selects all.
	 */
	private boolean chooseSelected;
	MidConfirmDialog disconnectDialog;
	private FileOptDialog optionsDialog;
	/**
	 * Network read when the receiver was last registered; checkNetworkChanged compares the current
	 * network against it.
	 */
	private String currentNetwork;
	private SystemDialogWatcher homeKeyWatcher;
	private DeviceNetReceiver netReceiver;
	@SuppressLint("HandlerLeak")
	public HDFileActivity() {
		// Starts empty rather than null, so equals in checkNetworkChanged cannot fail before the
		// first registration.
		currentNetwork = "";
		handler = new FileActivityHandler(this);
		tapOption = 0; // Local delete

		chooseSelected = false;
		tapListener = new FileActivityActions(this);
		resultCallback = new FileActivityCallback(this);
		disconnectClickListener = new DialogDismissListener(this);
	}
	
	/**
	 * Enters edit mode for the option. The top-right button was toggled on when the options dialog
	 * opened, so toggling it again here turns it back off. A value with no case, such as 3, leaves
	 * the top tips text as it was.
	 */
	private void refreshTapTips(int option) {
		DebugLog.log(0, "HDFileActivity", "refreshTapTips(" + option + ")");
		optionsDialog.dismiss();
		topRightButton.setSelected(!topRightButton.isSelected());
		tapOption = option;
		switch (tapOption) {
		case 1:
			setTapTopTips(getResources().getString(R.string.file_opt_share));
			break;
		case 0:
			setTapTopTips(getResources().getString(R.string.file_opt_loc_delete));
			break;
		case 2:
			setTapTopTips(getResources().getString(R.string.file_opt_download));
			break;
		case 4:
			setTapTopTips(getResources().getString(
					R.string.file_opt_dev_delete));
			break;
		}
		// Each new edit starts with a count of zero in the bottom bar.
		setTapsBottomTips(0);
		// The local page gets share mode together with the option code, while the device page only
		// switches edit mode on and is given no option.
		if (viewPager.getCurrentItem() == 0)
			localTab.setShareMode(true, option);
		else
			deviceTab.setEditMode(true);
		showAllTaps();
	}

	/**
	 * Confirms on whichever page is current, then hides the bars. It also restores the
	 * clickability that showAllTaps removed.
	 */
	final void confirmClickReturn(int option) {
		DebugLog.log(0, "HDFileActivity", "confirmClickReturn(" + option + ")");
		if (viewPager.getCurrentItem() == 0)
			localTab.onChildClickConfirm(option);
		else
			deviceTab.onChildClickConfirm(option);
		dismissTapsView();
		deviceTabButton.setClickable(true);
		localTabButton.setClickable(true);
		topRightButton.setClickable(true);
	}

	private void initView() {
		DebugLog.log(0, "HDFileActivity", "initView()");
		localTabButton = (Button) findViewById(R.id.file_btnlocal);
		localTabButton.setOnClickListener(this);
		deviceTabButton = (Button) findViewById(R.id.file_btncdr);
		topRightButton = (ImageButton) findViewById(R.id.file_top_rightbtn);
		topRightButton.setOnClickListener(this);
		deviceTabButton.setOnClickListener(this);
		// The disabled tab button marks the page on show, so the local button starts disabled to
		// match page 0.
		localTabButton.setEnabled(false);
		deviceTabButton.setEnabled(true);
		viewPager = (ViewPager) findViewById(R.id.file_viewpager);
		localTab = new FileLocalFragment();
		localTab.setActivity(this);
		deviceTab = new FileDevFragment();
		deviceTab.setHostActivity(this);
		tabPages = new ArrayList();
		tabPages.add(localTab);
		tabPages.add(deviceTab);
		// With two pages, a limit of 2 keeps both fragments alive, so calls to localTab and
		// deviceTab reach them whichever page is showing.
		viewPager.setOffscreenPageLimit(2);
		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), tabPages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		topTapsView = (RelativeLayout) findViewById(R.id.main_tap_top_view);
		topBackButton = (Button) findViewById(R.id.main_tap_top_back);
		topTipsText = (TextView) findViewById(R.id.main_tap_top_tips);

		bottomTapsView = (RelativeLayout) findViewById(R.id.main_tap_bottom_view);
		bottomConfirmButton = (Button) findViewById(R.id.main_tap_bottom_confirm);
		bottomConfirmButton.setOnClickListener(this);
		bottomTipsText = (TextView) findViewById(R.id.main_tap_bottom_tips);
		topBackButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
	}

	private void initData() {
		DebugLog.log(0, "HDFileActivity", "initData()");
		checkDirs();
		// The manager is handed the application context rather than this activity.
		FilesListManager.getInstance()
				.setContext(getApplication());
	}

	final void checkDirs() {
		DebugLog.log(0, "HDFileActivity", "checkDirs()");
		// A device with a non-empty SSID gets its own directories; with no device or an empty
		// SSID, directories are made only in offline mode.
		if (AppState.currentDevice != null && !"".equals(AppState.currentDevice.getSsid()))
			AppState.createDirs(AppState.currentDevice.getSsid());
		else {
			DebugLog.log(3, "HDFileActivity", "checkDirs() device == null!");
			if (AppState.offlineMode) {
				AppState.createDirs("");
			}
		}
	}

	private void showOptionsDialog() {
		// The dialog and its cancel listener are built once and reused on later taps.
		if (optionsDialog == null) {
			optionsDialog = new FileOptDialog(this, R.style.file_opt_dialog);
			optionsDialog
					.setOnCancelListener(new CancelListener(
							this));
		}
		optionsDialog.show();
		// Its four option buttons report to onClick here, which maps each id to an option code for
		// refreshTapTips.
		optionsDialog.setLocalDeleteListener(this);
		optionsDialog.setLocalShareListener(this);
		optionsDialog.setDeviceDeleteListener(this);
		optionsDialog.setDeviceDownloadListener(this);
		// Device options appear only on the device page (index 1).
		if (viewPager.getCurrentItem() == 0)
			optionsDialog.showDeviceLayout(false);
		else
			optionsDialog.showDeviceLayout(true);
	}

	final void chooseAllReturn() {
		DebugLog.log(0, "HDFileActivity", "chooseAllReturn()");
		if (viewPager.getCurrentItem() == 0) {
			localTab.onChooseAll();
		} else {
			deviceTab.selectAll();
		}
	}

	final void disChooseAllReturn() {
		DebugLog.log(0, "HDFileActivity", "disChooseAllReturn()");
		if (viewPager.getCurrentItem() == 0) {
			localTab.onDisChooseAll();
		} else {
			deviceTab.deselectAll();
		}
	}

	private void initHomeKeyWatcher() {
		if (homeKeyWatcher != null)
			homeKeyWatcher.unregister();
		homeKeyWatcher = new SystemDialogWatcher(this);
		homeKeyWatcher.setListener(new FileHomeKeyListener(this));
		homeKeyWatcher.register();
	}

	private void registerWiFiConnectReceiver() {
		DebugLog.log(0, "HDFileActivity", "registerWiFiConnectReceiver()");
		android.content.IntentFilter intentfilter = new android.content.IntentFilter();
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Registers only when no receiver is held; onStop nulls it, so each resume registers again
		// and re-reads the baseline network.
		if (netReceiver == null) {
			currentNetwork = AppState.getCurrentNetwork(this);
			netReceiver = new DeviceNetReceiver(this);
			registerReceiver(netReceiver, intentfilter);
		}
	}

	final void checkNetworkChanged() {
		DebugLog.log(0, "HDFileActivity", "checkNetWordChanged()");
		String s = AppState.getCurrentNetwork(this);
		// Any difference from the baseline shows the dialog unless offline mode is on; in offline
		// mode a network change is ignored.
		if (!currentNetwork.equals(s) && !AppState.offlineMode) {
			showDisconnectDialog();
		}
	}

	public void setTapBottomTips(int i) {
		DebugLog.log(0, "HDFileActivity", "setTapBottomTips(" + i + ")");
		setTapsBottomTips(i);
	}

	public void setTapBottomTipsWithState(int i, boolean flag) {
		DebugLog.log(0, "HDFileActivity", "setTapBottomTips(" + i + "," + flag + ")");
		setTapsBottomTipsWithState(i, flag);
	}

	public void setTapListener(TapListener listener) {
		tapListener = listener;
	}

	public void refreshUI(IoCtrlReply reply) {
		DebugLog.log(0, "HDFileActivity", "refreshUI()");
		int type = reply.getIOCtrlType();
		// These two reply types raise the disconnect dialog; every other reply goes to the device
		// page, if it has been created.
		if (type == 41057 || type == 8196)
			showDisconnectDialog();
		else if (deviceTab != null)
			deviceTab.onRefreshMsg(reply);
	}

	public void setTapsBottomTips(int i) {
		DebugLog.log(0, "HDFileActivity", "setTapsBottomTips(" + i + ")");
		// main_has_select is a format string that takes the count, so a count of 3 is written into
		// the text as 3.
		String s = String.format(getResources().getString(R.string.main_has_select), i);
		bottomTipsText.setText(s);
	}

	public void setTapsBottomTipsWithState(int i, boolean flag) {
		DebugLog.log(0, "HDFileActivity", "setTapsBottomTips(" + i + "," + flag + ")");
		// The flag is logged only; the text depends on i alone.
		setTapsBottomTips(i);
	}

	public void setTapTopTips(String s) {
		topTipsText.setText(s);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		boolean flag = false;
		// While the edit bars are shown, back leaves edit mode and is consumed here. onKeyDown
		// never sees it, so the activity stays open, and a held key acts only once.
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_DOWN
				&& keyevent.getRepeatCount() == 0 && topBackButton.isShown()) {
			DebugLog.log(1, "HDFileActivity", "dispatchKeyEvent:back!");
			flag = true;
			onTapBackClick();
		} else {
			flag = super.dispatchKeyEvent(keyevent);
		}
		return flag;
	}

	public void showAllTaps() {
		DebugLog.log(0, "HDFileActivity", "showAllTaps()");
		setTapListener(tapListener);
		// These stay blocked until confirmClickReturn or dismissAllTaps makes them clickable
		// again.
		deviceTabButton.setClickable(false);
		localTabButton.setClickable(false);
		topRightButton.setClickable(false);
		showTapsView();
	}

	public void dismissAllTaps() {
		DebugLog.log(0, "HDFileActivity", "dismissAllTaps()");
		// Undoes the click block from showAllTaps and leaves edit mode on the current page only;
		// the other page is not told.
		int i = viewPager.getCurrentItem();
		deviceTabButton.setClickable(true);
		localTabButton.setClickable(true);
		topRightButton.setClickable(true);
		if (i == 0) {
			localTab.setEditMode(false);
		} else {
			deviceTab.setEditMode(false);
		}
	}

	public void refreshLocalTab() {
		localTab.requestRefresh();
	}

	public void reloadDeviceTab() {
		deviceTab.reloadFileList();
	}

	public void switchToDeviceTab() {
		// Same button swap as the local branch of onClick, reversed: the device button is disabled
		// to mark it as current.
		localTabButton.setEnabled(true);
		deviceTabButton.setEnabled(false);
		viewPager.setCurrentItem(1);
	}

	public void showTapsView() {
		DebugLog.log(0, "HDFileActivity", "main_showAllTaps()");
		// Each new edit starts in the unchosen state for onTapChooseClick. A bar that is already
		// visible is not animated in again.
		chooseSelected = false;
		if (topTapsView.getVisibility() != View.VISIBLE) {
			topTapsView.setVisibility(View.VISIBLE);
			topTapsView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_top));
		}
		if (bottomTapsView.getVisibility() != View.VISIBLE) {
			bottomTapsView.setVisibility(View.VISIBLE);
			bottomTapsView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_bottom));
		}
	}

	public void dismissTapsView() {
		DebugLog.log(0, "HDFileActivity", "dismissTapsView()");
		// Only visible bars are hidden and animated, so a second call does nothing.
		if (topTapsView.getVisibility() == View.VISIBLE) {
			topTapsView.setVisibility(View.GONE);
			topTapsView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_top));
		}
		if (bottomTapsView.getVisibility() == View.VISIBLE) {
			bottomTapsView.setVisibility(View.GONE);
			bottomTapsView.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_to_bottom));
		}
	}

	public void onTapBackClick() {
		DebugLog.log(0, "HDFileActivity", "dismissAllTaps()");
		dismissTapsView();
		// The bars hide even with no listener; whether the page also leaves edit mode depends on
		// tapListener.
		if (tapListener != null) {
			tapListener.dismissAllTaps();
		}
	}

	public void onTapConfirmClick() {
		DebugLog.log(0, "HDFileActivity", "tapConfirmBtnClick()");
		if (tapListener != null) {
			tapListener.confirmClick();
		}
	}

	public void onTapChooseClick() {
		DebugLog.log(0, "HDFileActivity", "tapChooseBtnClick()");
		// Alternates between choose all and clear all, and with no listener the flag does not
		// change. For example, the first tap calls chooseAll and sets the flag to true; the second
		// calls disChooseAll and sets it back to false.
		if (chooseSelected) {
			if (tapListener != null) {
				chooseSelected = false;
				tapListener.disChooseAll();
			}
		} else if (tapListener != null) {
			chooseSelected = true;
			tapListener.chooseAll();
		}
	}
	
	/**
	 * Code of the chosen option as mapped in onClick: 0 local delete, 1 share, 2 download, 4
	 * device delete.
	 */
	int tapOption;

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		default:
			break;
		case R.id.file_btnlocal:
			localTabButton.setEnabled(false);
			deviceTabButton.setEnabled(true);
			viewPager.setCurrentItem(0);
			break;
		case R.id.file_btncdr:
			switchToDeviceTab();
			break;
		case R.id.file_top_rightbtn:
			// Toggles the selected look while the options dialog is open; refreshTapTips toggles
			// it back.
			topRightButton.setSelected(!topRightButton.isSelected());
			showOptionsDialog();
			break;
		case R.id.file_opt_loc_delete:
			refreshTapTips(0);
			break;
		case R.id.file_opt_loc_share:
			refreshTapTips(1);
			break;
		case R.id.file_opt_dev_download:
			refreshTapTips(2);
			break;
		case R.id.file_opt_dev_delete:
			refreshTapTips(4);
			break;
		// Leaves this screen. In offline mode it goes to Wi-Fi selection; otherwise it goes back
		// to the main screen with back=1. Either way finish closes this activity.
		case R.id.back_btn:
		{
			if (AppState.offlineMode) {
				Intent intent = new Intent(this, HDWiFiSelectActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, HDMainActivity.class);
				intent.putExtra("back", 1);
				startActivity(intent);
				finish();
			}
			break;
		}

		case R.id.main_tap_top_back:
			onTapBackClick();
			break;
		case R.id.main_tap_bottom_choose:
			onTapChooseClick();
			break;
		case R.id.main_tap_bottom_confirm:
			onTapConfirmClick();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.log(0, "HDFileActivity", "onCreate");
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_file);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		DebugLog.log(0, "HDFileActivity", "onDestroy");
		handler.removeCallbacksAndMessages(null);
		// Dialogs still showing are dismissed before the window is torn down.
		if (optionsDialog != null && optionsDialog.isShowing()) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}
		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		boolean flag = true;
		// This runs only when dispatchKeyEvent passed the key on, that is, when the edit bars are
		// hidden, and it navigates the same way as back_btn.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0) {
			if (AppState.offlineMode) {
				Intent intent = new Intent(this, HDWiFiSelectActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent1 = new Intent(this, HDMainActivity.class);
				intent1.putExtra("back", 1);
				startActivity(intent1);
				finish();
			}
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, keyevent);
		}
		return flag;
	}

	@Override
	public void onResume() {
		DebugLog.log(0, "HDFileActivity", "onResume");
		// onStop unregisters the watcher and the receiver, so both are set up again here; a resume
		// without a stop replaces the watcher and keeps the receiver. The UnToolClient callback is
		// pointed at this activity so replies arrive here.
		initHomeKeyWatcher();
		UnToolClient.getInstance().setResultCallback(resultCallback);
		AppState.setScreenState(1);
		registerWiFiConnectReceiver();
		super.onResume();
	}

	@Override
	public void onStop() {
		DebugLog.log(0, "HDFileActivity", "onStop");
		TopToast.hideTopToast();
		homeKeyWatcher.unregister();
		// Nulled after unregistering so that registerWiFiConnectReceiver registers anew on the
		// next resume.
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
		super.onStop();
	}

	private ResultCallback resultCallback;
	private View.OnClickListener disconnectClickListener;

	public void showDisconnectDialog() {
		// Created once and reused; a dialog already showing is left alone, so repeated triggers do
		// not stack.
		if (disconnectDialog == null)
			disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
		if (!disconnectDialog.isShowing()) {
			disconnectDialog.show();
			disconnectDialog.setContent(getResources().getString(R.string.device_disconnect));
			// Not cancelable, so the back key cannot close it; its confirm button gets
			// disconnectClickListener.
			disconnectDialog.setCancelable(false);
			disconnectDialog.setConfirmListener(disconnectClickListener);
		}
	}

}
