/*
 * HDPlayDevMp4Activity is tested on videos played from the camera's card, with UNService bound
 * in-process. The @Before method connects through UnToolClient directly and takes the session id
 * from the first reply of type 12289. It builds AppState.currentDevice from that id, then writes
 * two long videos into the card's video folder and lists them in FilesListManager. Each test opens
 * the player at a param_index; play() also waits until the loading cover is gone and the activity
 * reports playing. until() and idle() move only real time, so steps that rely on posted delays
 * advance the looper with idleFor.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.ResultCallback;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.UnToolClient;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The camera player plays the stand-in camera's card videos. */
@RunWith(RobolectricTestRunner.class)
public class HDPlayDevMp4ActivityTest {
	/**
	 * Card directory path handed to the library through unjni.card; only the unique path is kept,
	 * as the directory is deleted.
	 */
	private static File card;
	private Application app;
	/**
	 * Replies of type 12289 gathered by the callback; the first one's sid becomes the device's
	 * session.
	 */
	private final List<IoCtrlReply> replies = new ArrayList<IoCtrlReply>();

	@BeforeClass
	public static void makeCard() throws Exception {
		card = Files.createTempDirectory("card").toFile();
		card.delete();
		System.setProperty("unjni.card", card.getPath());
	}

	/** Binds UNService as Android would, links the camera and lists its card's two videos. */
	@Before
	public void linkCamera() throws Exception {
		app = RuntimeEnvironment.getApplication();
		UNService service = Robolectric.buildService(UNService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				service.onBind(new Intent(app, UNService.class)));
		UnToolClient client = UnToolClient.getInstance();
		client.init(app);
		client.setResultCallback(new ResultCallback() {
			public void onResult(IoCtrlReply reply) {
				// Only 12289 replies are kept; other types pass unrecorded.
				if (reply.getIOCtrlType() == 12289)
					replies.add(reply);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// The reply arrives asynchronously, so the session id is read only after until() sees it.
		client.connectDevice("EPAI0001HDOWL", "12345");
		until(() -> !replies.isEmpty());
		// The device's sid must match the live session, and its ip is the loopback address.
		AppState.currentDevice = new CCDevice("EPAI_T", "12345", "1");
		AppState.currentDevice.setSid(replies.get(0).getSid());
		AppState.currentDevice.setIp("127.0.0.1");

		// Two 30 s videos made of the sample, so that each plays on through the checks on a busy machine.
		byte[] sample = Files.readAllBytes(new File(card, "video/VID_20260101_120500.mp4").toPath());
		ByteArrayOutputStream video = new ByteArrayOutputStream();
		// Ten back-to-back copies make each file ten times the sample, which the player shows as
		// 00:30.
		for (int i = 0; i < 10; i++)
			video.write(sample);
		for (String name : new String[] { "VID_20260101_120600.mp4", "VID_20260101_120700.mp4" })
			Files.write(new File(card, "video/" + name).toPath(), video.toByteArray());
		FilesListManager.getInstance().clearDevFiles();
		// Entries are path:size joined by ';', newest first, so index 0 is VID_20260101_120700.mp4
		// and index 1 is VID_20260101_120600.mp4.
		FilesListManager.getInstance().addDevFiles("/mnt/extsd/video/VID_20260101_120700.mp4:" + video.size()
				+ ";/mnt/extsd/video/VID_20260101_120600.mp4:" + video.size());
	}

	/** Runs the main looper while the stand-in camera plays in real time, until done or a generous deadline. */
	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 rounds of a 10 ms sleep and a looper pass, about 30 s before the assertion
		// fails.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
			idle(10);
		assertTrue(done.getAsBoolean());
	}

	private static void idle(long realMillis) throws InterruptedException {
		// Sleeps first so work delivered from other threads in the meantime is queued before the
		// looper runs.
		Thread.sleep(realMillis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(HDPlayDevMp4Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private HDPlayDevMp4Activity open(int index) {
		// setup() takes the player through to resumed; the index picks the entry in the device's
		// video list.
		return Robolectric.buildActivity(HDPlayDevMp4Activity.class,
				new Intent(app, HDPlayDevMp4Activity.class).putExtra("param_index", index)).setup().get();
	}

	private HDPlayDevMp4Activity play(int index) throws InterruptedException {
		HDPlayDevMp4Activity activity = open(index);
		View loading = activity.findViewById(R.id.video_loading_bg);
		// Waits for both the loading cover to hide and the playing flag to be set.
		until(() -> loading.getVisibility() == View.GONE && activity.playing);
		return activity;
	}

	@Test
	public void playsCardVideoPausesResumesAndEnds() throws Exception {
		HDPlayDevMp4Activity activity = play(0);
		assertEquals("VID_20260101_120700.mp4", text(activity, R.id.playmp4_mid_title));
		assertEquals("00:30", text(activity, R.id.playmp4_ctl_right_text));
		RelativeLayout video = (RelativeLayout) activity.findViewById(R.id.playmp4_video);
		// The last child of playmp4_video is the ImageView the frames are drawn into; a drawable
		// there shows a frame arrived.
		ImageView frames = (ImageView) video.getChildAt(video.getChildCount() - 1);
		assertTrue(frames.getDrawable() != null);

		// The clock moves one second per second of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", text(activity, R.id.playmp4_ctl_left_text));

		// Pause: the camera's answer stops the clock; resume restarts it a second later.
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		// The clock message (what 0) leaves the queue once the camera answers the pause, so
		// waiting for that avoids racing the reply.
		until(() -> !activity.handler.hasMessages(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:01", text(activity, R.id.playmp4_ctl_left_text));
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		// Resume queues it again without changing the shown time.
		until(() -> activity.handler.hasMessages(0));
		assertEquals("00:01", text(activity, R.id.playmp4_ctl_left_text));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:02", text(activity, R.id.playmp4_ctl_left_text));

		// The end of the video (41000 sub 5) resets the controls.
		activity.seekBar.setProgress(29);
		activity.onStopTrackingTouch(activity.seekBar);
		until(() -> !activity.playing && activity.seekBar.getProgress() == 0);
		assertEquals("00:00", text(activity, R.id.playmp4_ctl_left_text));
	}

	@Test
	public void turnsWithThePhoneAndSizesThePictureToTheScreen() throws Exception {
		AppState.screenWidth = 540;
		AppState.screenHeight = 960;
		HDPlayMp4ActivityTest.autoRotate(app);
		HDPlayDevMp4Activity activity = open(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View video = activity.findViewById(R.id.playmp4_video);
		// Portrait sizes the picture 16:9 to the screen width: 540 * 9 / 16 = 303 in integer
		// division.
		assertEquals(540 * 9 / 16, video.getLayoutParams().height);
		HDPlayMp4ActivityTest.tilt(app, 9.8f, 0f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Called directly, so the activity handles the turn in place without the controller.
		activity.onConfigurationChanged(land);
		// In landscape the width is screenHeight, 960, and the height 960 * 9 / 16 = 540.
		assertEquals(960, video.getLayoutParams().width);
		assertEquals(960 * 9 / 16, video.getLayoutParams().height);
		HDPlayMp4ActivityTest.tilt(app, 0f, 9.8f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void volumeKeysAreThePhonesAndBackCloses() throws Exception {
		HDPlayDevMp4Activity activity = open(0);
		// false leaves the volume key to the system.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.isFinishing());
		// Back is consumed and finishes the player.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nextStartsOtherVideoAndStopsAtEndOfList() throws Exception {
		HDPlayDevMp4Activity activity = play(0);
		activity.findViewById(R.id.playmp4_ctl_btn_left).performClick();
		// Index 0 has nothing before it, so only the end-of-list toast shows.
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		// One second of looper time lets a delayed start of the next video run before waiting for
		// playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		until(() -> activity.playing);
		assertEquals("VID_20260101_120600.mp4", text(activity, R.id.playmp4_mid_title));
		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		// Index 1 is the last entry, so next gives the same toast.
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void seekMovesTheClockAndCardOutClosesThePlayer() throws Exception {
		HDPlayDevMp4Activity activity = play(0);
		activity.seekBar.setProgress(2);
		activity.onStopTrackingTouch(activity.seekBar);
		// currentPosition counts whole seconds, matching progress 2.
		until(() -> activity.currentPosition == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second from 2 shows 00:03.
		assertEquals("00:03", text(activity, R.id.playmp4_ctl_left_text));

		// Notice 41051 shows the card-removed toast, and one second of looper time later
		// HDFileActivity opens and the player finishes.
		UNJni.notice(41051, 0);
		idle(100);
		assertEquals(app.getString(R.string.tfcard_removed), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(HDFileActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void damagedVideoIsNotAskedForAndDisconnectShowsDialog() throws Exception {
		((FileInfo) FilesListManager.getInstance().getDevVideos().get(0)).setDamaged(true);
		// With index 0 marked damaged, the player stays not playing, shows the damage toast and
		// keeps player_frame visible.
		HDPlayDevMp4Activity activity = open(0);
		assertFalse(activity.playing);
		assertEquals(app.getString(R.string.file_damage), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_frame).getVisibility());

		// Notice 8196 opens disconnectDialog, whose confirm goes to the Wi-Fi list.
		UNJni.notice(8196, 0);
		idle(100);
		assertTrue(activity.disconnectDialog.isShowing());
		activity.disconnectDialog.findViewById(R.id.confirm).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
