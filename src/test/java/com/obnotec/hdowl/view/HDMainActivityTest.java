/*
 * HDMainActivity is exercised end to end in Robolectric. Each test binds a created UNService
 * in-process, opens the screen for the ssid EPAI_CAM1 and waits until it has linked the camera and
 * is streaming. Tests then act through clicks, key presses, configuration changes, handler
 * messages built by reply() and notices raised with UNJni.notice. They check views, toasts,
 * dialogs, started activities and the photo and video folders under the card directory. phone()
 * resets the AppState statics, which the screen and the tests share, and link() must run before
 * anything reads AppState.currentDevice or sid. idle() runs only tasks already due, so delayed
 * work needs idleFor(), which moves the looper clock, while until() covers work that finishes in
 * real time.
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
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.UnToolClient;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.CCDevice;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main screen against the stand-in camera through a bound UNService. */
@RunWith(RobolectricTestRunner.class)
public class HDMainActivityTest {
	/**
	 * Directory whose path reaches the camera library through the unjni.card property; tests count
	 * the photo and video folders inside it and rename it to take the card out.
	 */
	private static File card;
	private Application app;
	private ActivityController<HDMainActivity> controller;
	private HDMainActivity main;
	/**
	 * Session id of the last link, kept so relink() can check that the next link opened a newer
	 * session.
	 */
	private int sid;

	@BeforeClass
	public static void makeCard() throws Exception {
		// The temporary directory only reserves a unique path; it is deleted at once, and the
		// tests expect photo and video folders under that path once a camera is linked.
		card = Files.createTempDirectory("maincard").toFile();
		card.delete();
		System.setProperty("unjni.card", card.getPath());
	}

	@Before
	public void phone() {
		app = RuntimeEnvironment.getApplication();
		// Registers the binder of a freshly created UNService for its component, so a bindService
		// call for UNService connects to that binder in the same process.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				Robolectric.buildService(UNService.class).create().get().onBind(new Intent(app, UNService.class)));
		UnToolClient.getInstance().init(app);
		// Clears statics a previous test may have left set, since they outlive each test's
		// activity; otherwise start() could begin with a device already marked linked.
		AppState.currentDevice = null;
		AppState.initSucceed = false;
		AppState.isAppStart = false;
		// Battery level the camera reports: job6 expects 80 to show battery3, and the battery test
		// later switches it to 30.
		System.setProperty("unjni.battery", "80");
		idle();
	}

	private static void idle() {
		// Runs only messages already due on the main looper; it never advances the looper clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Advances the main looper clock by ms and runs whatever falls due, so posted delays such
		// as the 3 s frame preview or the five minute battery query are reached without real
		// waiting.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper while the stand-in camera works in real time. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 passes with a 10 ms real sleep each, about 30 s of wall time before the
		// assertion fails; the looper clock is never moved here.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private void start() {
		// The ssid extra picks the saved device the screen looks for; the time-out test passes
		// EPAI_CAM9 to miss on purpose.
		Intent intent = new Intent(app, HDMainActivity.class).putExtra("ssid", "EPAI_CAM1");
		// setup() drives the activity through create, start, resume and visible, so views and
		// listeners are live on return.
		controller = Robolectric.buildActivity(HDMainActivity.class, intent).setup();
		main = controller.get();
	}

	private void link() throws InterruptedException {
		start();
		// 1.1 s of looper time lets work the screen posts with a delay at start run; until() alone
		// would never reach it.
		idleFor(1100);
		// Linking counts as done only once AppState.initSucceed is set and the screen reports
		// streaming.
		until(() -> AppState.initSucceed && main.isStreaming());
		// Extra looper time for steps after the first picture, such as hiding video_loading_bg,
		// which job6 sees gone after 100 ms.
		idleFor(300);
		sid = AppState.currentDevice.getSid();
	}

	/** Android closes the finished screen; the Wi-Fi list opens a new one on the same camera, which links it in a new session. */
	private void relink() throws InterruptedException {
		// relink() holds only after an action that finished the screen, such as a dialog's confirm
		// or the second back press.
		assertTrue(main.isFinishing());
		// Ends the old activity's lifecycle before start() builds the next one and replaces the
		// controller.
		controller.pause().stop().destroy();
		int session = sid;
		link();
		// The new link must carry a larger session id than the one saved before it.
		assertTrue(AppState.currentDevice.getSid() > session);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private int photos() {
		// list() is null while the photo folder is missing, so call this only after link().
		return new File(card, "photo").list().length;
	}

	private void reply(int type, int first, int second) {
		// Payload of two little-endian ints: reply(41055, 60, 0) gives bytes 3C 00 00 00 followed
		// by four zero bytes.
		byte[] data = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(first).putInt(second).array();
		// Posts straight to the screen's handler with what equal to the type, as a reply on the
		// current session, with no traffic to the camera; 8 is the payload length.
		main.handler.obtainMessage(type, new IoCtrlReply(AppState.currentDevice.getSid(), null, type, data, 8)).sendToTarget();
		idle();
	}

	private int batteryIcon() {
		// Compares the resource id the background drawable was loaded from, so assertions can name
		// drawables such as battery3.
		return shadowOf(view(R.id.main_mid_tips_battery).getBackground()).getCreatedFromResId();
	}

	@Test
	public void job6_searchesConnectsReadsTheConfigurationAndShowsThePicture() throws Exception {
		start();
		assertEquals(View.VISIBLE, view(R.id.video_loading_bg).getVisibility());
		// Before any link the loading cover shows, and capture is refused with the no-card toast.
		view(R.id.main_bottom_btn_capture).performClick();
		assertEquals(main.getString(R.string.file_dev_has_no_card), ShadowToast.getTextOfLatestToast());
		idleFor(1100);
		until(() -> main.isStreaming());
		assertEquals("EPAI0001HDOWL", AppState.currentDevice.getUid());
		assertEquals("V1.0.0", AppState.currentDevice.getFirmwareVersion());
		// The firmware read on link is also stored on the saved device found by the intent's ssid.
		assertEquals("V1.0.0", AppState.findDevice("EPAI_CAM1").getFirmwareVersion());
		assertTrue(AppState.initSucceed);
		assertEquals(R.drawable.battery3, batteryIcon());
		// Index 0 of record_mode_txt is the label shown right after linking.
		assertEquals(main.getResources().getStringArray(R.array.record_mode_txt)[0],
				((TextView) view(R.id.main_mid_tips_capture)).getText().toString());
		idleFor(100);
		assertEquals(View.GONE, view(R.id.video_loading_bg).getVisibility());
		((TextView) view(R.id.main_mid_tips_speed)).setText("");
		// The label was cleared just before, so 0kb/s after 2 s of looper time proves a refresh
		// wrote it.
		idleFor(2000);
		assertEquals("0kb/s", ((TextView) view(R.id.main_mid_tips_speed)).getText().toString());
	}

	@Test
	public void job7_captureMakesAPhotoAndShowsTheFrameFor3s() throws Exception {
		link();
		// Each of the two capture buttons, portrait bottom and landscape right, adds one photo,
		// hence before + 2 below.
		int before = photos();
		view(R.id.main_bottom_btn_capture).performClick();
		idle();
		view(R.id.main_lan_r_btn_capture).performClick();
		idle();
		assertEquals(before + 2, photos());
		assertEquals(View.GONE, view(R.id.capturing).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.video_shotcut).getVisibility());
		// The frame preview stays for 3000 ms of looper time and is then hidden.
		idleFor(3000);
		assertEquals(View.GONE, view(R.id.video_shotcut).getVisibility());
	}

	@Test
	public void captureIsRefusedWithoutCardOrWithTooLittleSpace() throws Exception {
		link();
		int before = photos();
		// With tfRemain 0 the no-card toast shows; 499 gets past that check but fails the space
		// check, so each value reaches a different toast.
		AppState.currentDevice.setTfRemain(0L);
		view(R.id.main_bottom_btn_capture).performClick();
		idle();
		assertEquals(main.getString(R.string.file_dev_has_no_card), ShadowToast.getTextOfLatestToast());
		AppState.currentDevice.setTfRemain(499L);
		view(R.id.main_lan_r_btn_capture).performClick();
		idle();
		assertEquals(main.getString(R.string.dev_storage_limit), ShadowToast.getTextOfLatestToast());
		// Neither refused capture adds a photo or leaves the capturing indicator on.
		assertEquals(before, photos());
		assertEquals(View.GONE, view(R.id.capturing).getVisibility());
	}

	@Test
	public void job8_recordModeStartsAndStopsARecordingWithItsCounter() throws Exception {
		link();
		ToggleButton portrait = (ToggleButton) view(R.id.main_bottom_btn_mode);
		ToggleButton landscape = (ToggleButton) view(R.id.main_lan_r_btn_mode);
		// The portrait and landscape mode toggles mirror each other, so this click also checks the
		// landscape one and switches the label to record_mode_txt[1].
		portrait.performClick();
		idleFor(300);
		assertTrue(landscape.isChecked());
		assertEquals(main.getResources().getStringArray(R.array.record_mode_txt)[1],
				((TextView) view(R.id.main_lan_btm_tips_capture)).getText().toString());
		int videos = new File(card, "video").list().length;
		view(R.id.main_bottom_btn_start).performClick();
		idle();
		assertTrue(view(R.id.main_bottom_btn_start).isSelected());
		assertEquals(View.VISIBLE, view(R.id.video_record_counter_tips_bg).getVisibility());
		// While recording, the click that would uncheck the landscape toggle is undone, so both
		// stay checked and a toast explains why.
		landscape.performClick();
		idle();
		assertTrue(landscape.isChecked() && portrait.isChecked());
		assertEquals(main.getString(R.string.recording_not_allow_doing_anything), ShadowToast.getTextOfLatestToast());
		view(R.id.main_top_setting).performClick();
		// Settings opens nothing during a recording.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Stopping from the landscape button ends the same recording and leaves exactly one new
		// file in the video folder.
		view(R.id.main_lan_r_btn_start).performClick();
		idle();
		assertFalse(view(R.id.main_bottom_btn_start).isSelected());
		assertEquals(View.GONE, view(R.id.video_record_counter_tips_bg).getVisibility());
		assertEquals(videos + 1, new File(card, "video").list().length);
		view(R.id.main_bottom_btn_gallery).performClick();
		assertEquals(HDFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordIsRefusedWithTooLittleSpaceAndARecordErrorShowsItsToast() throws Exception {
		link();
		// With tfRemain 1299 the start click is refused: the button stays unselected and the
		// storage toast shows.
		AppState.currentDevice.setTfRemain(1299L);
		view(R.id.main_bottom_btn_start).performClick();
		idle();
		assertFalse(view(R.id.main_bottom_btn_start).isSelected());
		assertEquals(main.getString(R.string.dev_storage_limit), ShadowToast.getTextOfLatestToast());
		// A 41019 reply whose first int is 1 makes the screen show the record error toast.
		reply(41019, 1, 0);
		assertEquals(main.getString(R.string.record_error_check_tfcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job9_cardOutAndInAndTheCamerasFormatRequest() throws Exception {
		link();
		assertEquals(View.VISIBLE, view(R.id.main_mid_tips_tfcard).getVisibility());
		File away = new File(card.getPath() + "-out");
		// Moving the card directory away removes it from its path; the screen notices in real
		// time, hence until() rather than idle().
		assertTrue(card.renameTo(away));
		until(() -> view(R.id.main_mid_tips_tfcard).getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.tfcard_removed), ShadowToast.getTextOfLatestToast());
		assertTrue(away.renameTo(card));
		until(() -> view(R.id.main_mid_tips_tfcard).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.tfcard_inserted), ShadowToast.getTextOfLatestToast());

		// Notice 41058 reaches the screen as a request shown in twoButtonDialog.
		UNJni.notice(41058, 0);
		idle();
		assertTrue(main.twoButtonDialog.isShowing());
		main.twoButtonDialog.findViewById(R.id.confirm).performClick();
		idle();
		assertFalse(main.twoButtonDialog.isShowing());
		// Confirming empties the card, so the photo folder counts zero afterwards.
		assertEquals(0, photos());
		assertEquals(main.getString(R.string.tfcard_format_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryFollowsTheBandsAndChargingAndIsAskedEvery5Minutes() throws Exception {
		link();
		// Observed bands: 10 gives battery0 with the low toast, 21 battery1, 60 battery2, 80
		// battery3, 100 battery4.
		reply(41055, 10, 0);
		assertEquals(R.drawable.battery0, batteryIcon());
		assertEquals(main.getString(R.string.battery_low), ShadowToast.getTextOfLatestToast());
		reply(41055, 21, 0);
		assertEquals(R.drawable.battery1, batteryIcon());
		reply(41055, 60, 0);
		assertEquals(R.drawable.battery2, batteryIcon());
		reply(41055, 100, 0);
		assertEquals(R.drawable.battery4, batteryIcon());
		// A second int of 1 shows the charging drawable even at level 5.
		reply(41055, 5, 1);
		assertEquals(R.drawable.charging, batteryIcon());
		System.setProperty("unjni.battery", "30");
		// Five minutes of looper time reach the periodic query, which now reads 30 and shows
		// battery1.
		idleFor(5 * 60000);
		assertEquals(R.drawable.battery1, batteryIcon());
	}

	@Test
	public void aFullCardPromptStopsTheRecording() throws Exception {
		link();
		view(R.id.main_bottom_btn_start).performClick();
		idle();
		assertTrue(view(R.id.main_bottom_btn_start).isSelected());
		// Notice 41056 with -2 during a recording stops it and shows the storage toast.
		UNJni.notice(41056, -2);
		idle();
		assertFalse(view(R.id.main_bottom_btn_start).isSelected());
		assertEquals(main.getString(R.string.dev_storage_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job10_disconnectNoticeOrWifiDropShowsTheDialogWhoseButtonReconnects() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Starts from a connected Wi-Fi network so that clearing it later is a change the screen's
		// connectivity receiver sees.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		link();
		UNJni.notice(8196, 0);
		idle();
		assertTrue(main.messageDialog.isShowing());
		assertEquals(main.getString(R.string.device_disconnect), main.messageDialog.getContent());
		main.messageDialog.findViewById(R.id.confirm).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Confirming opened the Wi-Fi list and cleared initSucceed before relink() builds the next
		// screen.
		assertFalse(AppState.initSucceed);
		relink();

		shadowOf(connectivity).setActiveNetworkInfo(null);
		// No active network plus the connectivity broadcast is how a Wi-Fi drop reaches the new
		// screen.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(main.getString(R.string.wifi_change_restart_app), main.messageDialog.getContent());
		main.messageDialog.findViewById(R.id.confirm).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		relink();
	}

	@Test
	public void tenSearchesWithoutTheRightCameraShowTheTimeOutDialog() throws Exception {
		// A saved device with another uid; the linked camera reports EPAI0001HDOWL, so no search
		// matches it.
		CCDevice other = new CCDevice("EPAI_CAM9", "12345678", "");
		other.setUid("ANOTHER0001");
		AppState.saveDevice(other);
		Intent intent = new Intent(app, HDMainActivity.class).putExtra("ssid", "EPAI_CAM9");
		// Kept out of the controller field, since this screen is never relinked.
		main = Robolectric.buildActivity(HDMainActivity.class, intent).setup().get();
		// No dialog exists after 10.5 s of looper time; by 11.5 s the searches are used up and the
		// overtime dialog shows.
		idleFor(10500);
		assertNull(main.messageDialog);
		idleFor(1000);
		assertTrue(main.messageDialog.isShowing());
		assertEquals(main.getString(R.string.device_connect_overtime), main.messageDialog.getContent());
		assertFalse(AppState.initSucceed);
	}

	@Test
	public void backButtonOffersExitAndBackKeyTwiceLeaves() throws Exception {
		link();
		view(R.id.main_top_back).performClick();
		assertTrue(main.twoButtonDialog.isShowing());
		main.twoButtonDialog.findViewById(R.id.cancel).performClick();
		assertFalse(main.twoButtonDialog.isShowing());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(main.getString(R.string.main_double_click_return_desktop), ShadowToast.getTextOfLatestToast());
		// After 1.6 s the earlier press no longer counts, so the next press warns again instead of
		// leaving; the one right after it finishes the screen.
		idleFor(1600);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		relink();
		// The new screen shows the same mode, card and battery state as after the first link.
		assertEquals(main.getResources().getStringArray(R.array.record_mode_txt)[0],
				((TextView) view(R.id.main_mid_tips_capture)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.main_mid_tips_tfcard).getVisibility());
		assertEquals(R.drawable.battery3, batteryIcon());
	}

	@Test
	public void exitTellsTheCameraWaitsAndLeaves() throws Exception {
		link();
		view(R.id.main_top_back).performClick();
		main.twoButtonDialog.findViewById(R.id.confirm).performClick();
		idle();
		// Confirming exit shows the loading dialog and keeps the screen open for now.
		assertTrue(main.loadingDialog.isShowing());
		assertFalse(main.isFinishing());
		// 5 s of looper time is enough for the screen to finish, as relink() checks.
		idleFor(5000);
		relink();
	}

	@Test
	public void job11_landscapeShowsTheFullPictureAndATapTogglesTheControls() throws Exception {
		link();
		// Portrait height, read before the turn, is the width the picture must take in landscape.
		int height = main.getResources().getDisplayMetrics().heightPixels;
		Configuration config = new Configuration(main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		idle();
		assertEquals(View.GONE, view(R.id.main_top).getVisibility());
		assertEquals(View.GONE, view(R.id.main_bottom).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.main_lan_r_btns_bg).getVisibility());
		View picture = view(R.id.video_parentview);
		// In landscape the picture's layout width equals that height, the screen's long side.
		assertEquals(height, picture.getLayoutParams().width);
		// Taps on the picture switch the landscape controls between INVISIBLE and VISIBLE while
		// the right button column stays visible.
		picture.performClick();
		assertEquals(View.INVISIBLE, view(R.id.control_layout_lan).getVisibility());
		picture.performClick();
		assertEquals(View.VISIBLE, view(R.id.control_layout_lan).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.main_lan_r_btns_bg).getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		idle();
		assertEquals(View.VISIBLE, view(R.id.main_top).getVisibility());
		assertEquals(View.GONE, view(R.id.main_lan_r_btns_bg).getVisibility());
		// Back in portrait the picture view is disabled.
		assertFalse(picture.isEnabled());
	}
}
