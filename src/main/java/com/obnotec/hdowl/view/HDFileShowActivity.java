/*
 * Pages full screen through the local or device file list, starting at an index given by the
 * launcher. The top and bottom bars show the file name and the position, and they are shown or
 * hidden together. Showing them queues a delayed handler message. While open, the activity keeps
 * the screen on and disables the keyguard until onStop. While resumed, it listens for its mode's
 * list-refresh broadcast and takes UnToolClient replies, which can raise a disconnect dialog.
 */
package com.obnotec.hdowl.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.hdowl.monitor.SystemDialogWatcher;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.UnToolClient;
import com.meltelin.viewpagerindicator.HackyViewPager;

import java.util.List;

public class HDFileShowActivity extends Activity {
	HackyViewPager pager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Button backButton;
	private TextView bottomTipsText;
	private RelativeLayout topView;
	private RelativeLayout bottomView;
	ImagePagerAdapter pagerAdapter;
	List fileList;
	KeyguardManager.KeyguardLock keyguardLock;
	private BroadcastReceiver refreshReceiver;
	MidConfirmDialog disconnectDialog;
	private SystemDialogWatcher homeKeyWatcher;
	DisplayImageOptions displayOptions;
	@SuppressLint("HandlerLeak")
	public HDFileShowActivity() {
		mode = 0; // 0 Local, 1 devices
		keyguardLock = null;
		handler = new FileShowHandler(this);
		resultCallback = new TfCardStateListener(this);
		dismissConfirmListener = new DialogConfirmClickListener(this);
	}

	final void showTipsView() {
		DebugLog.log(0, "HDFileShowActivity", "showTipsView()");
		setTipsVisibility(View.VISIBLE);
		// Message 1 is queued for 5 s later; setTipsVisibility has already removed pending 1 and
		// 2, so each show restarts the wait.
		handler.sendEmptyMessageDelayed(1, 5000L);
	}

	void refreshUI(int i) {
		DebugLog.log(0, "HDFileShowActivity", "refreshUI( " + i + " )");
		String s = ((FileInfo) fileList.get(i)).getFileName();
		backButton.setText(s);
		// Shows a 1-based position: index 2 in a list of 10 files gives 3/10. i must be a valid
		// index into fileList.
		String s1 = (i + 1) + "/" + fileList.size();
		bottomTipsText.setText(s1);
	}

	final void dismissTipsView() {
		DebugLog.log(0, "HDFileShowActivity", "dismissTipsView()");
		setTipsVisibility(View.GONE);
	}

	final void toggleControls() {
		// A missing top bar counts as hidden, so toggling then calls showTipsView.
		if (topView != null && topView.getVisibility() == View.VISIBLE)
			dismissTipsView();
		else
			showTipsView();
	}

	private void setTipsVisibility(int visibility) {
		// Clearing queued 1 and 2 first means a manual show or hide overrides any change scheduled
		// earlier.
		handler.removeMessages(2);
		handler.removeMessages(1);
		if (topView != null)
			topView.setVisibility(visibility);
		if (bottomView != null)
			bottomView.setVisibility(visibility);
	}

	final void showDisconnectDialog() {
		if (disconnectDialog == null)
			disconnectDialog = new MidConfirmDialog(this, R.style.confirm_dialog);
		if (!disconnectDialog.isShowing()) {
			disconnectDialog.show();
			disconnectDialog.setContent(getResources().getString(R.string.device_disconnect));
			disconnectDialog.setCancelable(false);
			disconnectDialog.setConfirmListener(dismissConfirmListener);
		}
	}

	private void initHomeKeyWatcher() {
		if (homeKeyWatcher != null)
			homeKeyWatcher.unregister();
		homeKeyWatcher = new SystemDialogWatcher(this);
		homeKeyWatcher.setListener(new FileShowHomeKeyListener(this));
		homeKeyWatcher.register();
	}

	private void registerRefreshReceiver() {
		DebugLog.log(0, "HDFileShowActivity", "registerRefreshReceiver()");
		// Any earlier registration is dropped first, so a second resume does not register twice.
		unregRefreshReceiver();
		refreshReceiver = new EmptyListReceiver(this);
		// The action follows mode, so only refreshes of the list being shown are received.
		IntentFilter intentfilter = new IntentFilter(mode == 1 ? "refresh_list_filter_dev"
						: "refresh_list_filter_local");
		registerReceiver(refreshReceiver, intentfilter);
	}

	private void unregRefreshReceiver() {
		DebugLog.log(0, "HDFileShowActivity", "unregRefreshReceiver()");
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);
		refreshReceiver = null;
	}
	
	public void initImageLoader(Context context) {
		// Runs on each onCreate. Loads are served LIFO so the newest request goes first, thread
		// priority is NORM_PRIORITY - 2, and disc cache names are MD5 hashes of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()

				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		// Must come before setContentView, because Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is acquired; after the immediate
        // release, FLAG_KEEP_SCREEN_ON keeps it on while this window shows.
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "SimpleTimer");
        mWakeLock.acquire();  
        mWakeLock.release(); 
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard stays disabled until onStop re-enables it.
		keyguardLock = keyguardManager.newKeyguardLock("");
		keyguardLock.disableKeyguard();// 解锁
		// The launching intent must carry extras: param_mode selects the list (0 for local, any
		// other value for device) and param_index gives the start page, defaulting to 0.
		Bundle bundle = getIntent().getExtras();
		mode = bundle.getInt("param_mode");
		int pos = bundle.getInt("param_index", 0);
		if (savedInstanceState != null) {// Restore value of members from saved state
			pos = savedInstanceState.getInt("STATE_POSITION");
		}
		if (mode == 0) {
			fileList = FilesListManager
					.getInstance().getLocalFiles();
		} else {
			fileList = FilesListManager
					.getInstance().getDevFiles();
		}
		setContentView(R.layout.activity_showfiles);
		backButton = (Button) findViewById(R.id.back_btn);
		bottomTipsText = (TextView) findViewById(R.id.photos_bottom_tips);
		topView = (RelativeLayout) findViewById(R.id.photos_top_view);
		bottomView = (RelativeLayout) findViewById(R.id.photos_bottom_view);
		backButton.setOnClickListener(new FinishClickListener(
				this));
		initImageLoader(this);
		// A null or empty URI shows ic_empty, a failed load shows file_damaged, and each image
		// fades in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.file_damaged)
				.resetViewBeforeLoading(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		pager = (HackyViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(this, fileList, this);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(pos);
		// Message 0 carries the start index. The page-change listener is set only after
		// setCurrentItem, so it never hears about the first page.
		Message message = handler.obtainMessage();
		message.what = 0;
		message.arg1 = pos;
		handler.sendMessage(message);
		pager.setOnPageChangeListener(new PageChangeListener(
				this));
	}

	@Override
	protected void onDestroy() {
		// Pending bar messages are dropped so that none runs after destruction.
		handler.removeCallbacksAndMessages(null);
		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initHomeKeyWatcher();
		registerRefreshReceiver();
		UnToolClient.getInstance().setResultCallback(resultCallback);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current item
		outState.putInt("STATE_POSITION", pager.getCurrentItem());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes the disableKeyguard call from onCreate.
		keyguardLock.reenableKeyguard();
		homeKeyWatcher.unregister();
		unregRefreshReceiver();
	}

	Handler handler;
	/**
	 * 0 for the local list and any other value for the device list; read once in onCreate.
	 */
	int mode;
	private ResultCallback resultCallback;
	private View.OnClickListener dismissConfirmListener;

}
