/*
 * Drives the settings screen under Robolectric against an in-process UNService and checks how the
 * list shows saved state, phone and card storage, and how the screen reacts to taps, network
 * changes and camera replies. Before each test the client singleton is cleared, bindService for
 * UNService is made to return a freshly created service's binder, and the client searches and
 * connects. Each connect step waits on the shared replies list for a given reply type, and the sid
 * of the connect reply becomes the current device in AppState. Tests then open the screen, read
 * rows by flat list position, and inject replies straight into a UnToolCallbackHandler through
 * reply(). The @After method resets the AppState statics that the setup changed.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.IntBytes;
import com.meltelin.un.tool.util.LanSearchDevice;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.UnToolClient;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.ActivityStack;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screen with the stand-in camera behind a bound UNService. */
@RunWith(RobolectricTestRunner.class)
public class HDSettingActivityTest {
	/**
	 * Total capacity the card row is expected to report; free space is this minus the bytes under
	 * the card folder, so an empty folder gives formatSize(CARD_SIZE) for both halves.
	 */
	private static final long CARD_SIZE = 8589934592L;
	private static File card;
	private Application app;
	/**
	 * Every reply passed to the client's result callback, in arrival order; await scans all of it,
	 * so a reply left from earlier still matches a later await unless the list is cleared.
	 */
	private final List<IoCtrlReply> replies = new ArrayList<IoCtrlReply>();

	@BeforeClass
	public static void cardFolder() throws Exception {
		// A unique path is reserved and the directory is then removed, so only the path is kept
		// for the run.
		card = Files.createTempDirectory("setcard").toFile();
		card.delete();
	}

	@Before
	public void linkCamera() throws Exception {
		// Set before the service and client start, so the card folder path is in place when they
		// read it.
		System.setProperty("unjni.card", card.getPath());
		// Clears the private static singleton so getInstance builds a new client for this test's
		// application instead of reusing one from an earlier test.
		Field instance = UnToolClient.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// TopToast keeps static state across tests; resetting it makes toast() read only this
		// test's toast.
		TopToast.instance = null;
		TopToast.showing = false;
		app = RuntimeEnvironment.getApplication();
		// bindService for UNService now hands back this service's binder, so the client binds in
		// the same process without a real service lookup.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				Robolectric.buildService(UNService.class).create().get().onBind(new Intent(app, UNService.class)));
		UnToolClient client = UnToolClient.getInstance();
		client.init(app);
		client.setResultCallback(replies::add);
		// Runs the posted bind callback so the client is connected to the service before it
		// searches.
		ShadowLooper.idleMainLooper();
		client.searchDevice();
		// The search reply (type 12322) is parsed as a LanSearchDevice from offset 0; trim strips
		// any NUL or space padding around the uid bytes before connecting.
		client.connectDevice(new String(new LanSearchDevice(await(12322).getData(), 0).uid).trim(), "12345");
		CCDevice device = new CCDevice("EPAI_CAM1", "12345", "");
		// The sid from reply 12289 is stored on the device, and reply() stamps every injected
		// reply with it.
		device.setSid(await(12289).getSid());
		AppState.currentDevice = device;
		// Leaves the screen in the online, ready state; tests that need another state change these
		// flags themselves.
		AppState.initSucceed = true;
		AppState.offlineMode = false;
	}

	@After
	public void forgetCamera() {
		// AppState fields are static and outlive the test, so they are reset here to keep tests
		// independent.
		AppState.currentDevice = null;
		AppState.initSucceed = false;
		AppState.offlineMode = false;
	}

	/**
	 * Polls up to 3000 times with 10 ms sleeps, about 30 s, idling the main looper each round so
	 * callbacks posted there can run; returns the first reply of the type or fails with its
	 * number.
	 */
	private IoCtrlReply await(int type) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			for (IoCtrlReply reply : replies) {
				if (reply.getIOCtrlType() == type) {
					return reply;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no reply " + type);
	}

	private HDSettingActivity open() {
		// setup runs create, start and resume; idling one second of looper time then runs tasks
		// the screen posted with delays up to that.
		HDSettingActivity activity = Robolectric.buildActivity(HDSettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/**
	 * flat counts group and child rows together; getChildAt indexes only attached views, so
	 * subtracting the first visible position maps it, and only visible rows can be read.
	 */
	private static View row(HDSettingActivity activity, int flat) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.setting_listview);
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private static String value(HDSettingActivity activity, int flat) {
		return ((TextView) row(activity, flat).findViewById(R.id.setting_item_size)).getText().toString();
	}

	private static ToggleButton timeSwitch(HDSettingActivity activity) {
		// Row 1 is the time-sync row, the one holding the toggle.
		return (ToggleButton) row(activity, 1).findViewById(R.id.setting_item_toggle);
	}

	private static void tap(HDSettingActivity activity, int flat) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.setting_listview);
		// Goes through the list's item click listener the way a user tap does, then runs anything
		// the click posted.
		list.performItemClick(row(activity, flat), flat, list.getItemIdAtPosition(flat));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the private message view of the current TopToast by reflection; when no toast has been
	 * shown, instance is null and the read throws.
	 */
	private static String toast() throws Exception {
		Field text = TopToast.class.getDeclaredField("messageText");
		text.setAccessible(true);
		return ((TextView) text.get(TopToast.instance)).getText().toString();
	}

	private static void reply(HDSettingActivity activity, int type, int value) {
		// The value is packed as 4 bytes by IntBytes with an empty second array, and handed to a
		// new handler for this screen, bypassing the service.
		new UnToolCallbackHandler(activity).onResult(new IoCtrlReply(AppState.currentDevice.getSid(), new byte[0], type, IntBytes.intToBytes(value), 4));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Recursive byte total; listFiles returns null for a missing folder, so this must run while
	 * the folder exists.
	 */
	private static long used(File dir) {
		long size = 0L;
		for (File file : dir.listFiles()) {
			size += file.isDirectory() ? used(file) : file.length();
		}
		return size;
	}

	private static void delete(File dir) {
		// Children go first because File.delete does not remove a non-empty directory.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				delete(file);
			}
			file.delete();
		}
		dir.delete();
	}

	@Test
	public void groupsStayExpandedAndTheSwitchShowsTheSavedSetting() {
		AppState.setTimeSync(app, true);
		HDSettingActivity activity = open();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.setting_listview);
		// Clicking group 0's header must not collapse it; all three groups are checked afterwards.
		list.performItemClick(row(activity, 0), 0, list.getItemIdAtPosition(0));
		for (int group = 0; group < 3; group++) {
			assertTrue(list.isGroupExpanded(group));
		}
		assertEquals(View.VISIBLE, timeSwitch(activity).getVisibility());
		assertTrue(timeSwitch(activity).isChecked());
	}

	@Test
	public void timeSyncOnSendsThePhoneTimeAndShowsTheCameraAnswerOffSavesIt() throws Exception {
		AppState.setTimeSync(app, false);
		HDSettingActivity activity = open();
		assertFalse(timeSwitch(activity).isChecked());
		// Turning on saves the setting and the camera's answer, handled on the main looper, shows
		// the success toast.
		timeSwitch(activity).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(AppState.isSyncTimeEnabled(activity));
		assertEquals(activity.getString(R.string.set_synctime) + activity.getString(R.string.success), toast());
		// Turning off only saves the setting; no toast is checked.
		timeSwitch(activity).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AppState.isSyncTimeEnabled(activity));
		assertFalse(timeSwitch(activity).isChecked());
	}

	@Test
	public void phoneStorageRowShowsThePhonesFreeAndTotal() {
		// Registers 1000 total blocks, 400 free and 300 available; the row must use available, not
		// free, so the left side is 300 × 4096 = 1,228,800 bytes and the right 4,096,000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
		HDSettingActivity activity = open();
		assertEquals(Formatter.formatFileSize(activity, 300 * 4096L) + "/" + Formatter.formatFileSize(activity, 1000 * 4096L), value(activity, 3));
	}

	private static void awaitValue(HDSettingActivity activity, String expected) throws InterruptedException {
		// Card changes reach the row asynchronously, so this polls row 4 for up to about 30 s and
		// asserts at the end to report the last value seen.
		for (int i = 0; i < 3000 && !expected.equals(value(activity, 4)); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(expected, value(activity, 4));
	}

	@Test
	public void cardRowShowsTheCamerasCapacityDashesWhenTheCardIsOutAndAsksAgainWhenItIsBack() throws Exception {
		HDSettingActivity activity = open();
		// Row 4 is the card row; free equals CARD_SIZE minus the bytes currently in the folder.
		assertEquals(AppState.formatSize(CARD_SIZE - used(card)) + "/" + AppState.formatSize(CARD_SIZE), value(activity, 4));
		// With the folder gone the row shows dashes; once an empty folder is back, free equals the
		// whole capacity.
		delete(card);
		awaitValue(activity, "--/--");
		card.mkdirs();
		awaitValue(activity, AppState.formatSize(CARD_SIZE) + "/" + AppState.formatSize(CARD_SIZE));
	}

	@Test
	public void exitRowAsksThenTellsTheCameraAndLeaves() throws Exception {
		HDSettingActivity activity = open();
		// Row 6 is the exit row.
		tap(activity, 6);
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.sure_total_exit_app_then_recive_nothing), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		assertEquals(activity.getString(R.string.exit_cancel), ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
		assertEquals(activity.getString(R.string.exit_app), ((TextView) dialog.findViewById(R.id.confirm)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		// Empties the list and registers the collector again, so await(41009) matches only a reply
		// sent after the confirm.
		replies.clear();
		UnToolClient.getInstance().setResultCallback(replies::add);
		await(41009);
		assertTrue(((LoadingDialog) ShadowDialog.getLatestDialog()).isShowing());
		// The screen stays open while the loading dialog shows and finishes only after three more
		// seconds of looper time.
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishingAllButOneScreenSparesThatOne() {
		HDSettingActivity kept = open();
		HDGuideActivity other = Robolectric.buildActivity(HDGuideActivity.class).setup().get();
		ActivityStack.getInstance().finishAllExcept(kept);
		assertFalse(kept.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void portraitDialogTellsItsListenerTheTappedRow() {
		HDSettingActivity activity = open();
		// Row 2 tapped must report target 2 to the listener.
		activity.initPortraitDialog();
		activity.portraitDialog.show();
		List<Integer> targets = new ArrayList<Integer>();
		activity.portraitDialog.setOnPositionChangeListener((position, target) -> targets.add(target));
		activity.portraitDialog.onItemClick(null, null, 2, 0);
		assertEquals(Arrays.asList(2), targets);
	}

	@Test
	public void backButtonAndBackKeyOpenTheMainScreenWithBack1() {
		HDSettingActivity activity = open();
		activity.findViewById(R.id.back_btn).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("back", 0));
		assertTrue(activity.isFinishing());
		HDSettingActivity second = open();
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(second).getNextStartedActivity().getIntExtra("back", 0));
		assertTrue(second.isFinishing());
	}

	@Test
	public void networkChangeShowsTheDisconnectDialogWhoseButtonReturnsToReconnect() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a connected Wi-Fi whose SSID matches the device name, so the first
		// broadcast must not raise any dialog.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("EPAI_CAM1");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		HDSettingActivity activity = open();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertNull(ShadowDialog.getLatestDialog());
		// Clearing the active network makes the next broadcast show the disconnect dialog; its
		// button opens Wi-Fi selection and clears initSucceed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		MidConfirmDialog dialog = (MidConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.device_disconnect), dialog.getContent());
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppState.initSucceed);
	}

	@Test
	public void offlineRowTapOnlyShowsTheOfflineToast() throws Exception {
		// Offline mode turns the exit-row tap into a toast with no dialog.
		AppState.offlineMode = true;
		HDSettingActivity activity = open();
		tap(activity, 6);
		assertEquals(activity.getString(R.string.device_offline), toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rowTapBeforeTheCameraIsReadyShowsThePreparingToast() throws Exception {
		HDSettingActivity activity = open();
		// Cleared after opening so the screen has loaded but a tap finds the device not ready.
		AppState.initSucceed = false;
		tap(activity, 6);
		assertEquals(activity.getString(R.string.device_is_preparing), toast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cameraDisconnectNoticesShowTheDisconnectDialog() {
		HDSettingActivity activity = open();
		// Both the native notice 8196 and reply 41057 raise the disconnect dialog; dismissing
		// between them shows the second one comes from the reply.
		UNJni.notice(8196, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		reply(activity, 41057, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void settingRepliesShowSuccessOrFailure() throws Exception {
		HDSettingActivity activity = open();
		// For each setting reply type, value 0 shows the success toast and value 1 the failure
		// toast.
		for (int type : new int[] { 40962, 40964, 40966, 40968, 40970, 40974, 40990, 40994, 41027, 41029, 41035, 41037, 41039, 41041, 41043, 41047, 41049 }) {
			reply(activity, type, 0);
			assertEquals(activity.getString(R.string.set_success), toast());
			reply(activity, type, 1);
			assertEquals(activity.getString(R.string.set_fail), toast());
		}
		// Reply 40978 with -1 shows the sync-time failure toast.
		reply(activity, 40978, -1);
		assertEquals(activity.getString(R.string.set_synctime) + activity.getString(R.string.fail), toast());
	}

	@Test
	public void formatSuccessRefreshesTheFileListsAndFailureDoesNot() {
		HDSettingActivity activity = open();
		// A -1 result sends no refresh broadcast even after two seconds; 0 sends one at once and a
		// second within two seconds.
		reply(activity, 40992, -1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, refreshes());
		reply(activity, 40992, 0);
		assertEquals(1, refreshes());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(2, refreshes());
	}

	private int refreshes() {
		int count = 0;
		// Counts every refresh_list_filter broadcast the application has sent so far.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			count += "refresh_list_filter".equals(intent.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void repliesAfterTheScreenStoppedAreIgnored() {
		// Built by hand so the test holds the controller and can pause, stop and restart the
		// screen.
		ActivityController<HDSettingActivity> controller = Robolectric.buildActivity(HDSettingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		HDSettingActivity activity = controller.get();
		String capacity = value(activity, 4);
		controller.pause().stop();
		// Reply 41051 arrives while the screen is stopped; row 4 must be unchanged after it
		// resumes.
		reply(activity, 41051, 0);
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(capacity, value(activity, 4));
	}

	@Test
	public void serviceKillReplyEndsTheProcess() {
		HDSettingActivity activity = open();
		// Reply 2468 must kill the app's own process, as ShadowProcess records.
		reply(activity, 2468, 0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
