/*
 * HDPlayMp4Activity is tested over files in AppState.localFilePath, played by Robolectric's shadow
 * MediaPlayer. Its durations come from the MediaInfo that setUp() registers per file, not from the
 * empty files. Robolectric never reports a surface on its own, so open() and the tests call
 * surfaceReady() wherever the host would: after setup, after a turn or on return to the screen.
 * autoRotate() and tilt() are package-level helpers, also used by the camera player's tests, that
 * turn on auto-rotate, add an accelerometer and send it gravity readings. The tests check player
 * state, the seek bar, time labels, toasts and which controls show in each orientation.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meltelin.un.tool.util.AppState;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The local player over the downloaded videos (the media files' lengths are the host's). */
@RunWith(RobolectricTestRunner.class)
public class HDPlayMp4ActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Media and thumbnail folders sit under the app's files directory, giving each test known
		// paths.
		AppState.localFilePath = new File(app.getFilesDir(), "Media").getPath();
		AppState.thumbPath = new File(app.getFilesDir(), "Thumb").getPath();
		new File(AppState.localFilePath).mkdirs();
		// Sorted last name first: v3.mp4 (65 s), v2.mp4 (damaged), v1.mp4 (10 s), a.jpg.
		String[] names = { "a.jpg", "v1.mp4", "v2.mp4", "v3.mp4" };
		// Lengths in milliseconds, one per name; the jpg gets 0.
		int[] lengths = { 0, 10000, 20000, 65000 };
		for (int i = 0; i < names.length; i++) {
			File file = new File(AppState.localFilePath, names[i]);
			// Creates an empty file; only its name and the registered MediaInfo matter to the
			// player.
			new FileOutputStream(file).close();
			// Keyed by the file path as a Uri; MediaInfo(length, 0) sets the duration with no
			// preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getPath())),
					new ShadowMediaPlayer.MediaInfo(lengths[i], 0));
		}
		// Rebuilds the manager's local list from the folder so the new files are indexed.
		FilesListManager.getInstance().refreshLocalFiles();
	}

	private HDPlayMp4Activity open(ActivityController<HDPlayMp4Activity> controller) {
		HDPlayMp4Activity activity = controller.setup().get();
		// Reports the surface right after setup, where the tests begin checking playback.
		surfaceReady(activity);
		return activity;
	}

	/** The host's part: the surface being ready (at the start, after a turn, back on the screen). */
	private static void surfaceReady(HDPlayMp4Activity activity) {
		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.playmp4_video_view);
		// Calls surfaceChanged on every callback the holder has, handing over the activity's own
		// holder and a 1280 x 720 size.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceChanged(activity.surfaceHolder, 0, 1280, 720);
	}

	/** The phone's part: auto-rotate on, and an accelerometer for the players' orientation listeners. */
	static void autoRotate(Context context) {
		// ACCELEROMETER_ROTATION 1 turns auto-rotate on in system settings.
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		// Adds an accelerometer so getDefaultSensor finds one when a player registers its
		// listener; call this before opening.
		shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Tilts the phone: gravity along its x and y axes (x alone: turned to 270 degrees; y alone: upright). */
	static void tilt(Context context, float x, float y) {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Sends one reading, with z at 0, to listeners already registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, y, 0f }).build());
	}

	private static String text(HDPlayMp4Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playsPausesSeeksMovesOnAndTurnsLandscape() {
		autoRotate(app);
		ActivityController<HDPlayMp4Activity> controller = Robolectric.buildActivity(HDPlayMp4Activity.class,
				new Intent(app, HDPlayMp4Activity.class).putExtra("param_index", 0));
		HDPlayMp4Activity activity = open(controller);
		assertEquals("v3.mp4", text(activity, R.id.playmp4_mid_title));
		// 65000 ms shows as 01:05, and the bar's max is the duration in milliseconds.
		assertEquals("01:05", text(activity, R.id.playmp4_ctl_right_text));
		assertEquals(65000, activity.seekBar.getMax());
		assertTrue(activity.mediaPlayer.isPlaying());

		// The clock refresh each second shows the player's position in the bar and the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int position = activity.seekBar.getProgress();
		// The bar lags the player: after 3 s it holds at least 2000 ms and no more than the
		// current position.
		assertTrue(position >= 2000 && position <= activity.mediaPlayer.getCurrentPosition());
		// The label is the bar position in whole seconds through formatTime.
		assertEquals(AppState.formatTime(position / 1000), text(activity, R.id.playmp4_ctl_left_text));

		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		assertFalse(activity.mediaPlayer.isPlaying());
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		assertTrue(activity.mediaPlayer.isPlaying());

		// fromUser true makes the change a seek; after a looper pass the player stands at 30000
		// ms.
		activity.onProgressChanged(activity.seekBar, 30000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, activity.mediaPlayer.getCurrentPosition());

		// Previous from the first video: the end-of-list toast, the same video plays on.
		activity.findViewById(R.id.playmp4_ctl_btn_left).performClick();
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());
		assertEquals("v3.mp4", text(activity, R.id.playmp4_mid_title));

		// Gravity along x asks for landscape; the configuration change then hides the top title
		// and the portrait controls.
		tilt(app, 9.8f, 0f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertEquals(View.GONE, activity.findViewById(R.id.top_title).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.playmp4_ctlview_lan_tm_rl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.playmp4_ctl).getVisibility());

		activity.findViewById(R.id.back_btn).performClick();
		// Back closes the player after a short delay, within 500 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homePausesUntilBackOnTheScreenAndVolumeKeysAreThePhones() {
		ActivityController<HDPlayMp4Activity> controller = Robolectric.buildActivity(HDPlayMp4Activity.class,
				new Intent(app, HDPlayMp4Activity.class).putExtra("param_index", 0));
		HDPlayMp4Activity activity = open(controller);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(activity.mediaPlayer.isPlaying());
		// Stopping the activity pauses playback.
		controller.pause().stop();
		assertFalse(activity.mediaPlayer.isPlaying());
		controller.restart().resume();
		// After restart and resume the surface is reported again, as the host would, and playback
		// is back on.
		surfaceReady(activity);
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	@Test
	public void userPauseHoldsOverATurnAndClosingReleasesThePlayer() {
		ActivityController<HDPlayMp4Activity> controller = Robolectric.buildActivity(HDPlayMp4Activity.class,
				new Intent(app, HDPlayMp4Activity.class).putExtra("param_index", 0));
		HDPlayMp4Activity activity = open(controller);
		activity.findViewById(R.id.playmp4_ctl_btn_mid_por).performClick();
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		surfaceReady(activity);
		// A pause chosen by the user outlasts the turn and the new surface.
		assertFalse(activity.mediaPlayer.isPlaying());
		// Closed by another way than back, e.g. the disconnect dialog's button.
		controller.pause().stop().destroy();
		// Destroy releases the player and clears the field.
		assertNull(activity.mediaPlayer);
	}

	@Test
	public void nextSkipsDamagedVideoAndEndResetsControls() {
		((FileInfo) FilesListManager.getInstance().getLocalVideos().get(1)).setDamaged(true);
		// Local video index 1 is v2.mp4; with it damaged, next from v3.mp4 goes straight to
		// v1.mp4.
		HDPlayMp4Activity activity = open(Robolectric.buildActivity(HDPlayMp4Activity.class,
				new Intent(app, HDPlayMp4Activity.class).putExtra("param_index", 0)));

		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("v1.mp4", text(activity, R.id.playmp4_mid_title));
		assertEquals("00:10", text(activity, R.id.playmp4_ctl_right_text));
		assertTrue(activity.mediaPlayer.isPlaying());
		// v1.mp4 is the last entry in the video list, so next gives the end-of-list toast.
		activity.findViewById(R.id.playmp4_ctl_btn_right).performClick();
		assertEquals(app.getString(R.string.playmp4_over_index), ShadowToast.getTextOfLatestToast());

		// 11 s of looper time pass the 10 s length, and the end resets the bar and the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(activity.mediaPlayer.isPlaying());
		assertEquals(0, activity.seekBar.getProgress());
		assertEquals("00:00", text(activity, R.id.playmp4_ctl_left_text));
	}
}
