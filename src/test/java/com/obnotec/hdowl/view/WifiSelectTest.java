/*
 * Robolectric tests of the Wi‑Fi selection screen, run against Robolectric's shadowed WifiManager.
 * Before each test it resets the HDWifiManager singleton, binds UNService and seeds four scan
 * results. Only the two names starting with EPAI_ are expected in the list. Helpers set the
 * phone's current network, broadcast network state changes, open the screen, tap rows, fill in the
 * password dialog and read the next started screen. The tests use these helpers to drive joining a
 * camera through success, a transient drop, a wrong password, a switch to another network and the
 * timeout. They also cover the pull-to-refresh rescan, a disabled Wi‑Fi radio and the offline
 * files screen.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.AppState;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.manager.HDWifiManager;
import com.obnotec.hdowl.widget.LoadingDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Wi-Fi list, joining a camera, my files without a camera. */
@RunWith(RobolectricTestRunner.class)
public class WifiSelectTest {
	private Application app;
	private WifiManager wifi;
	/**
	 * The scan results accumulate here. addScan hands the whole list to the shadow again each
	 * time, so later additions keep the earlier entries.
	 */
	private final List<ScanResult> scan = new ArrayList<ScanResult>();

	@Before
	public void phone() throws Exception {
		// The static instance survives from one test to the next. Clearing it makes getInstance
		// build a manager for this test's application and wifi shadow instead of reusing an
		// earlier one.
		Field instance = HDWifiManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		app = RuntimeEnvironment.getApplication();
		// Any bindService for UNService then receives the binder of a service really created here,
		// so screens that bind to it get a working connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				Robolectric.buildService(UNService.class).create().get().onBind(new Intent(app, UNService.class)));
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// CAM1 is secured and strong. HomeNet is not a camera. CAM2 is open and weak. MY_EPAI_X
		// contains the prefix without starting with it, and the list tests expect it to be left
		// out.
		addScan("EPAI_CAM1", "[WPA2-PSK-CCMP][ESS]", -40);
		addScan("HomeNet", "[WPA2-PSK-CCMP][ESS]", -40);
		addScan("EPAI_CAM2", "[ESS]", -90);
		addScan("MY_EPAI_X", "[WPA2-PSK-CCMP][ESS]", -40);
	}

	private void addScan(String ssid, String caps, int level) {
		// The BSSID ends in the list's current size: 00 for CAM1 and 04 for the CAM3 that the
		// refresh test adds. 2412 MHz is Wi‑Fi channel 1.
		scan.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + scan.size(), caps, level, 2412));
		shadowOf(wifi).setScanResults(scan);
	}

	private void phoneOn(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// This becomes the phone's current connection for screens opened afterwards.
		shadowOf(wifi).setConnectionInfo(info);
	}

	private void stateChange(NetworkInfo.DetailedState state, String ssid) {
		// The network is marked available in every state but connected only for CONNECTED.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
		if (ssid != null) {
			// The name is wrapped in quotes, the way Android reports SSIDs. With a null ssid no
			// extra info is set, which is how the DISCONNECTED step is sent.
			shadowOf(info).setExtraInfo("\"" + ssid + "\"");
		}
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		// Runs the receivers that the broadcast queued on the main looper before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private HDWiFiSelectActivity open() {
		HDWiFiSelectActivity activity = Robolectric.buildActivity(HDWiFiSelectActivity.class).setup().get();
		// The extra second lets work the screen posted with a delay of up to one second run before
		// any assertion.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return activity;
	}

	/** The pull's animation runs on the real clock. */
	private void untilRefreshed(HDWiFiSelectActivity activity) throws InterruptedException {
		// Waits at most 1500 × 20 ms = 30 s. The loop sleeps in real time because the animation
		// runs on the real clock, and it also advances the looper so that posted callbacks run.
		for (int i = 0; i < 1500 && activity.refreshLayout.isRefreshing(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private List<String> names(HDWiFiSelectActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < activity.wifiAdapter.getCount(); i++) {
			names.add(activity.wifiAdapter.getItemName(i));
		}
		return names;
	}

	private String header(HDWiFiSelectActivity activity) {
		return ((TextView) activity.findViewById(R.id.my_device_layout).findViewById(R.id.wifi_child_name)).getText().toString();
	}

	private void tap(HDWiFiSelectActivity activity, String ssid) {
		ListView list = activity.findViewById(R.id.wifi_search_list);
		// This is the row's position in adapter order, which the click passes to the list's item
		// listener.
		int position = names(activity).indexOf(ssid);
		list.performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
	}

	private void typePassword(String password) {
		// The newest dialog has to be the PasswordDialog, otherwise the cast fails. Connect is
		// clicked whether or not the text is valid, so refusal can be tested too.
		PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pwdinput_pwd)).setText(password);
		dialog.findViewById(R.id.pwdinput_connect).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String startedScreen(HDWiFiSelectActivity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Gives, for example, ".view.HDMainActivity EPAI_CAM1", or null when nothing was started.
		// Robolectric removes the intent it returns, so a second call only sees later launches.
		return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("ssid");
	}

	@Test
	public void listShowsCameraNetworksAndHeaderAndBackTwiceExits() {
		HDWiFiSelectActivity activity = open();
		assertEquals(Arrays.asList("EPAI_CAM1", "EPAI_CAM2"), names(activity));
		// With no current camera, the header shows the disconnected text.
		assertEquals(app.getString(R.string.app_disconnect), header(activity));

		// Saving CAM2 and putting the phone on it moves CAM2 from the list into the header, shown
		// as selected.
		AppState.saveDevice(new CCDevice("EPAI_CAM2", "secret12", ""));
		phoneOn("EPAI_CAM2");
		activity = open();
		assertEquals("EPAI_CAM2", header(activity));
		assertTrue(activity.findViewById(R.id.my_device_layout).findViewById(R.id.wifi_child_state).isSelected());
		assertEquals(Arrays.asList("EPAI_CAM1"), names(activity));

		StartTest.back(activity);
		assertEquals(app.getString(R.string.back_click_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		StartTest.back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pullDownShowsScanningAndRescans() throws InterruptedException {
		// AsyncTasks now run inline on the calling thread, so the rescan's background step
		// finishes inside the event that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		HDWiFiSelectActivity activity = open();
		// CAM3 is added after the screen opened, so only a rescan can bring it into the list.
		addScan("EPAI_CAM3", "[WPA2-PSK-CCMP][ESS]", -60);
		long t = SystemClock.uptimeMillis();
		activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The finger moves down in 40 px steps from 100 to 800, a 700 px pull. All events carry
		// the same time t.
		for (int y = 120; y <= 800; y += 40) {
			activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 800, 0));
		assertTrue(activity.refreshLayout.isRefreshing());
		// The label comes from the pull-to-refresh library's own layout, so its id is taken from
		// that library's R class.
		TextView label = activity.refreshLayout.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_text);
		assertEquals(app.getString(R.string.wifi_scanning), label.getText().toString());
		untilRefreshed(activity);
		assertEquals(Arrays.asList("EPAI_CAM1", "EPAI_CAM2", "EPAI_CAM3"), names(activity));
		assertFalse(activity.refreshLayout.isRefreshing());
	}

	@Test
	public void newCameraAsksPasswordThenJoinsSavesAndOpensMainScreen() {
		// This screen is created and then destroyed. The test later expects it to start nothing
		// when the connection succeeds, so a destroyed screen must no longer react to the
		// broadcasts.
		HDWiFiSelectActivity closed = Robolectric.buildActivity(HDWiFiSelectActivity.class).setup().pause().stop().destroy().get();
		HDWiFiSelectActivity activity = open();
		tap(activity, "EPAI_CAM1");
		assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
		typePassword("camera123");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// WifiConfiguration holds the SSID in quotes, so the network the screen enabled is checked
		// by its quoted name.
		assertEquals("\"EPAI_CAM1\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID);

		// A CONNECTING followed by a DISCONNECTED with no SSID is a transient drop during the
		// join. It must neither open the main screen nor count as a failure.
		stateChange(NetworkInfo.DetailedState.CONNECTING, "EPAI_CAM1");
		stateChange(NetworkInfo.DetailedState.DISCONNECTED, null);
		assertNull(startedScreen(activity));
		stateChange(NetworkInfo.DetailedState.CONNECTED, "EPAI_CAM1");
		// The typed password is stored for the camera once the join succeeds.
		assertEquals("camera123", AppState.findDevice("EPAI_CAM1").getSsidPassword());
		assertEquals(".view.HDMainActivity EPAI_CAM1", startedScreen(activity));
		assertNull(startedScreen(closed));
		assertFalse(AppState.offlineMode);

		// A list opened after the join shows the joined camera in its header.
		assertEquals("EPAI_CAM1", header(open()));
	}

	@Test
	public void emptyOrShortPasswordIsRefusedWithTheReasonInTheHint() {
		HDWiFiSelectActivity activity = open();
		tap(activity, "EPAI_CAM1");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.pwdinput_pwd);
		// An empty password and the five-character "short" are both refused, while "camera123"
		// (nine characters) is accepted in other tests. The reason is shown as the field's hint,
		// the dialog stays open and no network is enabled.
		typePassword("");
		assertEquals(app.getString(R.string.wifi_not_null), field.getHint().toString());
		typePassword("short");
		assertEquals(app.getString(R.string.wifi_length_short), field.getHint().toString());
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
	}

	@Test
	public void wrongPasswordForgetsTheCameraAndAsksAgain() {
		// The camera is saved but the phone is not on it, so clicking the header row starts a join
		// with the saved password.
		AppState.saveDevice(new CCDevice("EPAI_CAM1", "oldpass12", ""));
		HDWiFiSelectActivity activity = open();
		activity.findViewById(R.id.my_device_layout).findViewById(R.id.file_child_bg).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		stateChange(NetworkInfo.DetailedState.CONNECTING, "EPAI_CAM1");
		// An authentication error from the supplicant during the join makes the screen forget the
		// saved camera. It then shows the password error dialog, whose confirm button reopens the
		// password dialog for the same SSID.
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		ShadowLooper.idleMainLooper();
		assertNull(AppState.findDevice("EPAI_CAM1"));
		MidConfirmDialog error = activity.passwordErrorDialog;
		assertTrue(error.isShowing());
		assertEquals(app.getString(R.string.connect_wifi_pwd_error), error.getContent());
		error.findViewById(R.id.confirm).performClick();
		assertTrue(activity.passwordDialog.isShowing());
		assertEquals("EPAI_CAM1", activity.passwordDialog.getSsid());
	}

	@Test
	public void failureAndTimeOutEachGiveTheirDialog() {
		HDWiFiSelectActivity activity = open();
		tap(activity, "EPAI_CAM1");
		typePassword("camera123");
		stateChange(NetworkInfo.DetailedState.CONNECTING, "EPAI_CAM1");
		// Seeing the phone connect to HomeNet while joining CAM1 counts as a failure. The camera
		// is not saved and the fail dialog appears.
		stateChange(NetworkInfo.DetailedState.CONNECTING, "HomeNet");
		assertEquals(app.getString(R.string.connect_wifi_fail), activity.disconnectDialog.getContent());
		assertNull(AppState.findDevice("EPAI_CAM1"));
		activity.disconnectDialog.findViewById(R.id.confirm).performClick();

		tap(activity, "EPAI_CAM1");
		// The time is read before typing, so the checks below are measured from the moment the
		// password was confirmed.
		long asked = SystemClock.uptimeMillis();
		typePassword("camera123");
		// Subtracting the current uptime removes any time typePassword already advanced. The
		// dialog must still be hidden 29.9 s after confirming and shown by 30.1 s, which puts the
		// timeout in that range.
		ShadowLooper.idleMainLooper(asked + 29900 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertFalse(activity.disconnectDialog.isShowing());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(activity.disconnectDialog.isShowing());
		assertEquals(app.getString(R.string.connect_wifi_overtime), activity.disconnectDialog.getContent());
		assertNull(startedScreen(activity));
	}

	@Test
	public void knownCameraJoinsWithSavedPasswordAndTheCurrentOneOpensAtOnce() {
		// Both cameras are saved with different passwords. Tapping CAM2 must skip the password
		// dialog and enable a network whose pre-shared key is CAM2's, in quotes.
		AppState.saveDevice(new CCDevice("EPAI_CAM2", "saved1234", ""));
		AppState.saveDevice(new CCDevice("EPAI_CAM1", "other1234", ""));
		HDWiFiSelectActivity activity = open();
		tap(activity, "EPAI_CAM2");
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertEquals("\"saved1234\"", shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).preSharedKey);

		// When the phone is already on the saved camera, clicking the header opens the main screen
		// straight away, without a join.
		phoneOn("EPAI_CAM1");
		activity = open();
		activity.findViewById(R.id.my_device_layout).findViewById(R.id.file_child_bg).performClick();
		assertEquals(".view.HDMainActivity EPAI_CAM1", startedScreen(activity));
	}

	@Test
	public void wifiOffOnlyToasts() {
		AppState.saveDevice(new CCDevice("EPAI_CAM1", "saved1234", ""));
		HDWiFiSelectActivity activity = open();
		// With Wi‑Fi off, clicking the header only shows a toast. No network is enabled and no
		// dialog appears.
		wifi.setWifiEnabled(false);
		activity.findViewById(R.id.my_device_layout).findViewById(R.id.file_child_bg).performClick();
		assertEquals(app.getString(R.string.wifi_enable_content), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wifi).getLastEnabledNetwork());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void myFilesOpensTheFilesScreenOffline() {
		HDWiFiSelectActivity activity = open();
		// Opening my files without a camera sets offline mode and clears the current device. Back
		// from the files screen then starts the Wi‑Fi list again.
		activity.findViewById(R.id.my_files_btn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDFileActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppState.offlineMode);
		assertNull(AppState.currentDevice);

		HDFileActivity files = Robolectric.buildActivity(HDFileActivity.class, next).setup().get();
		StartTest.back(files);
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void scanListKeepsOnlyNamesStartingWithThePrefix() {
		// This calls the manager directly with the scans seeded in setup. The check relies on its
		// items' toString, where CAM1's WPA2 flags read as WPA/WPA2 and secured, and CAM2's bare
		// [ESS] reads as OPEN.
		List<?> list = HDWifiManager.getInstance(app).getWifiList();
		assertEquals(2, list.size());
		assertTrue(list.get(0).toString().contains("name=EPAI_CAM1") && list.get(0).toString().contains("auth=WPA/WPA2, isSecured=true"));
		assertTrue(list.get(1).toString().contains("name=EPAI_CAM2") && list.get(1).toString().contains("auth=OPEN, isSecured=false"));
	}
}
