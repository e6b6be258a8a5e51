package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 19: the camera player plays the stand-in camera's card videos. */
@RunWith(RobolectricTestRunner.class)
public class HDPlayDevMp4ActivityTest {
	private static File card;
	private Application app;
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
				replies.add(reply);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		client.connectDevice("EPAI0001HDOWL", "12345");
		int sid = -1;
		for (int i = 0; i < 200 && sid < 0; i++) {
			idle(10);
			for (IoCtrlReply reply : replies)
				if (reply.getIOCtrlType() == 12289)
					sid = reply.getSid();
		}
		AppState.currentDevice = new CCDevice("EPAI_T", "12345", "1");
		AppState.currentDevice.setSid(sid);
		AppState.currentDevice.setIp("127.0.0.1");

		File video = new File(card, "video/VID_20260101_120500.mp4");
		Files.copy(video.toPath(), new File(card, "video/VID_20260101_120600.mp4").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		FilesListManager.getInstance().clearDevFiles();
		FilesListManager.getInstance().addDevFiles("/mnt/extsd/video/VID_20260101_120600.mp4:" + video.length()
				+ ";/mnt/extsd/video/VID_20260101_120500.mp4:" + video.length());
	}

	private static void idle(long realMillis) throws InterruptedException {
		Thread.sleep(realMillis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(HDPlayDevMp4Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private HDPlayDevMp4Activity open(int index) throws InterruptedException {
		HDPlayDevMp4Activity activity = Robolectric.buildActivity(HDPlayDevMp4Activity.class,
				new Intent(app, HDPlayDevMp4Activity.class).putExtra("param_index", index)).setup().get();
		View loading = activity.findViewById(R.id.video_loading_bg);
		for (int i = 0; i < 300 && (loading.getVisibility() != View.GONE || !activity.playing); i++)
			idle(10);
		return activity;
	}

	@Test
	public void playsCardVideoPausesResumesAndEnds() throws Exception {
		HDPlayDevMp4Activity activity = open(0);
		assertTrue(activity.playing);
		assertEquals("VID_20260101_120600.mp4", text(activity, R.id.playmp4_mid_title));
		assertEquals("00:03", text(activity, R.id.playmp4_ctl_right_text));
		assertEquals(View.GONE, activity.findViewById(R.id.video_loading_bg).getVisibility());
		RelativeLayout video = (RelativeLayout) activity.findViewById(R.id.playmp4_video);
		ImageView frames = (ImageView) video.getChildAt(video.getChildCount() - 1);
		assertTrue(frames.getDrawable() != null);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:01", text(activity, R.id.playmp4_ctl_left_text));

		// Pause: the camera's answer stops the clock; resume restarts it.
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		idle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:01", text(activity, R.id.playmp4_ctl_left_text));
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		idle(300);
		assertEquals("00:02", text(activity, R.id.playmp4_ctl_left_text));

		// The end of the video (41000 sub 5) resets the controls.
		for (int i = 0; i < 500 && activity.playing; i++)
			idle(10);
		idle(200);
		assertFalse(activity.playing);
		assertEquals(0, ((SeekBar) activity.findViewById(R.id.playmp4_video_seekbar)).getProgress());
		assertEquals("00:00", text(activity, R.id.playmp4_ctl_left_text));
	}

	@Test
	public void nextStartsOtherVideoAndStopsAtEndOfList() throws Exception {
		HDPlayDevMp4Activity activity = open(0);
		activity.findViewById(R.id.playmp4_ctl_btn_left).performClick();
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int i = 0; i < 300 && !activity.playing; i++)
			idle(10);
		assertTrue(activity.playing);
		assertEquals("VID_20260101_120500.mp4", text(activity, R.id.playmp4_mid_title));
		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void seekMovesTheClockAndCardOutClosesThePlayer() throws Exception {
		HDPlayDevMp4Activity activity = open(0);
		activity.seekBar.setProgress(2);
		activity.onStopTrackingTouch(activity.seekBar);
		for (int i = 0; i < 100 && activity.currentPosition != 2; i++)
			idle(10);
		assertEquals(2, activity.currentPosition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:03", text(activity, R.id.playmp4_ctl_left_text));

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
		((FileInfo) FilesListManager.getInstance().getDevVideos().get(0)).setSelected(true);
		HDPlayDevMp4Activity activity = open(0);
		assertFalse(activity.playing);
		assertEquals(app.getString(R.string.file_damage), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.player_frame).getVisibility());

		UNJni.notice(8196, 0);
		idle(100);
		assertTrue(activity.disconnectDialog.isShowing());
		activity.disconnectDialog.findViewById(R.id.confirm).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
