/*
 * Opens HDFileShowActivity with param_mode 0 for the local list or 1 for the camera list, and
 * param_index for the starting item, over lists that FilesListManager builds. setUp writes small
 * JPEGs into Media and Thumb under the app's files folder and refreshes the local list, so every
 * page can decode an image. The tests swipe the pager, toggle the bars, start the players, check
 * that receivers are registered once across pause and resume, and check how the viewer reacts when
 * the list changes underneath it.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltelin.un.tool.util.AppState;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.manager.FilesListManager;
import com.obnotec.soft.design.photoview.PhotoView;
import com.meltelin.viewpagerindicator.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The viewer over the local list (photos and a video), and over the camera list. */
@RunWith(RobolectricTestRunner.class)
public class HDFileShowActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FilesListManager.getInstance().setContext(app);
		// Both paths are inside getFilesDir, and the files written below go to the same Media and
		// Thumb folders.
		AppState.localFilePath = new File(app.getFilesDir(), "Media").getPath();
		AppState.thumbPath = new File(app.getFilesDir(), "Thumb").getPath();
		// ImageLoader is a process-wide singleton, so it is destroyed to keep a configuration from
		// an earlier test from carrying over.
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		// With no current device, the lists are built for the phone only.
		AppState.currentDevice = null;
		// The list is sorted by name, last first: c.jpg, b.mp4, a.jpg; b.mp4 and the camera's v1.mp4
		// have thumbnails.
		for (String name : new String[] { "Media/a.jpg", "Media/b.mp4", "Media/c.jpg", "Thumb/b.jpg.bmp", "Thumb/v1.jpg.bmp" })
			writeJpeg(new File(app.getFilesDir(), name));
		// The refresh happens after the files are written, so the local list holds all three from
		// the start.
		FilesListManager.getInstance().refreshLocalFiles();
	}

	private static void writeJpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Every file, b.mp4 included, holds a valid 8x8 JPEG so that decoding its page succeeds.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private ActivityController<HDFileShowActivity> open(int mode, int index) {
		Intent intent = new Intent(app, HDFileShowActivity.class).putExtra("param_mode", mode)
				.putExtra("param_index", index);
		ActivityController<HDFileShowActivity> controller = Robolectric.buildActivity(HDFileShowActivity.class, intent)
				.setup();
		// Idling runs the posted pager and page setup before the test reads any views.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The page view the pager shows now (the one at its scroll position). */
	private View currentPage(HDFileShowActivity activity) {
		HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps neighbouring pages as children too, but only the one whose left edge
			// equals the scroll position is on screen.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		throw new AssertionError("no page shown");
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms later at the same point count as a tap, not a drag or a long
		// press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 4, 4, 0));
	}

	@Test
	public void opensAtTappedFileSwipesTogglesBarsAndPlaysVideo() {
		// In list order c.jpg, b.mp4, a.jpg, index 1 is b.mp4, so the counter reads 2/3.
		HDFileShowActivity activity = open(0, 1).get();
		Button title = (Button) activity.findViewById(R.id.back_btn);
		TextView counter = (TextView) activity.findViewById(R.id.photos_bottom_tips);
		assertEquals("b.mp4", title.getText().toString());
		assertEquals("2/3", counter.getText().toString());

		HackyViewPager pager = (HackyViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a.jpg", title.getText().toString());
		assertEquals("3/3", counter.getText().toString());

		View topBar = activity.findViewById(R.id.photos_top_view);
		View bottomBar = activity.findViewById(R.id.photos_bottom_view);
		PhotoView photo = (PhotoView) currentPage(activity).findViewById(R.id.image);
		int before = topBar.getVisibility();
		// A tap toggles both bars together; the test does not assume which state they start in and
		// taps again if they ended hidden.
		tap(photo);
		assertTrue(topBar.getVisibility() != before);
		assertEquals(topBar.getVisibility(), bottomBar.getVisibility());
		if (topBar.getVisibility() != View.VISIBLE)
			tap(photo);
		assertEquals(View.VISIBLE, topBar.getVisibility());
		// Five seconds of looper time lets the bars hide on their own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, topBar.getVisibility());
		assertEquals(View.GONE, bottomBar.getVisibility());

		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		currentPage(activity).findViewById(R.id.video_play_icon).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDPlayMp4Activity.class.getName(), started.getComponent().getClassName());
		// param_index is 0 because b.mp4 is the only local video, so it is first in the video
		// list.
		assertEquals(0, started.getIntExtra("param_index", -1));
	}

	@Test
	public void cameraVideoOpensCameraPlayerAndVideoThatFailsToLoadIsDamaged() throws Exception {
		AppState.currentDevice = new com.obnotec.hdowl.manager.CCDevice("EPAI_T", "12345678", "1");
		AppState.currentDevice.setIp("127.0.0.1");
		FilesListManager files = FilesListManager.getInstance();
		files.clearDevFiles();
		// This text has no trailing ';', and three entries are still expected.
		files.addDevFiles("/mnt/extsd/photo/p.jpg:10;/mnt/extsd/video/v1.mp4:20;/mnt/extsd/video/v2.mp4:30");
		// Index 2 in the camera list is v2.mp4, the third of three, hence 3/3.
		HDFileShowActivity activity = open(1, 2).get();
		assertEquals("3/3", ((TextView) activity.findViewById(R.id.photos_bottom_tips)).getText().toString());

		// v2.mp4's thumbnail is missing: the load fails with an I/O error and marks it damaged.
		FileInfo v2 = (FileInfo) files.getDevVideos().get(1);
		// The thumbnail load runs off the main thread, so this polls for up to about 30 seconds.
		for (int i = 0; i < 600 && !v2.isDamaged(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(v2.isDamaged());
		currentPage(activity).findViewById(R.id.video_play_icon).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(app.getString(R.string.file_damage), ShadowToast.getTextOfLatestToast());

		((HackyViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		currentPage(activity).findViewById(R.id.video_play_icon).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDPlayDevMp4Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(0, started.getIntExtra("param_index", -1));
	}

	@Test
	public void aResumeAfterAPauseKeepsOneWatcherAndOneListReceiver() {
		ActivityController<HDFileShowActivity> controller = open(0, 0);
		controller.pause().resume();
		// After a pause and a resume, each action still has exactly one receiver; stopping removes
		// both.
		assertEquals(1, LocalFilesTest.receivers(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals(1, LocalFilesTest.receivers("refresh_list_filter_local"));
		controller.pause().stop();
		assertEquals(0, LocalFilesTest.receivers(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals(0, LocalFilesTest.receivers("refresh_list_filter_local"));
	}

	@Test
	public void emptiedListClosesViewerAndRefreshReloadsCounter() {
		HDFileShowActivity activity = open(0, 0).get();
		// After a.jpg goes and the list refreshes, the viewer stays on c.jpg, now the first of
		// two.
		new File(AppState.localFilePath, "a.jpg").delete();
		FilesListManager.getInstance().refreshLocalFiles();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2", ((TextView) activity.findViewById(R.id.photos_bottom_tips)).getText().toString());

		// Emptying the folder and refreshing is expected to make the viewer finish.
		for (File f : new File(AppState.localFilePath).listFiles())
			f.delete();
		FilesListManager.getInstance().refreshLocalFiles();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
