/*
 * Runs HDDownloadActivtiy against the card folder named in the unjni.card property, after
 * UNJni.jni_hdInit has been run for it. Each queue item is a serialized FileInfo whose URL uses
 * the port from the unjni.http.port property, or 80 if it is not set. setUp fills AppState and
 * registers free space with ShadowStatFs; each test opens the activity with items joined by ';'
 * and advances the looper until the local file has the expected length.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UNJni;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.MidConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The download queue against the stand-in camera's HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class HDDownloadActivtiyTest {

	private File card;

	@Before
	public void setUp() throws Exception {
		card = Files.createTempDirectory("card").toFile();
		System.setProperty("unjni.card", card.getPath());
		// The card property is set first, so the init sees this test's folder.
		UNJni.jni_hdInit(null);
		// createDirs fills in AppState.localFilePath and downloadPath, which the tests write into
		// and check.
		AppState.createDirs("dl");
		AppState.currentDevice = new CCDevice("EPAI_1", "", "");
		AppState.deviceDisconnected = false;
		// Plenty of free space by default; the skip test lowers the free blocks to 1000.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
	}

	private File onCard(String name, int size) throws Exception {
		File file = new File(card, "photo/" + name);
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		// Byte i is i * 7 cut to a byte, so the contents vary and a wrong or shifted range would
		// fail the byte comparison.
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), data);
		return file;
	}

	private static String item(String name, long size) {
		FileInfo info = new FileInfo("/mnt/extsd/photo/" + name);
		info.setSize(size);
		info.setUrl("http://127.0.0.1:" + System.getProperty("unjni.http.port", "80") + "/mnt/extsd/photo/" + name);
		return info.serialize();
	}

	private static ActivityController<HDDownloadActivtiy> open(String... items) {
		// The queue reaches the activity as a single string of serialized items joined by ';'.
		Intent intent = new Intent().putExtra("download_info", String.join(";", items));
		return Robolectric.buildActivity(HDDownloadActivtiy.class, intent).setup();
	}

	/**
	 * Polls up to 1000 times; the final second of looper time lets completion callbacks run after
	 * the file reaches its length.
	 */
	private static void runUntil(File file, long length) throws InterruptedException {
		for (int i = 0; i < 1000 && file.length() != length; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void downloadsTheQueueSkippingFilesAlreadyThere() throws Exception {
		File photo = onCard("A.jpg", 5000);
		// B.jpg is already in the local folder, so the test expects it to be skipped rather than
		// fetched.
		Files.write(new File(AppState.localFilePath, "B.jpg").toPath(), new byte[] { 1 });
		// C.jpg is only in downloadPath and not on the card; the test expects it to end up in
		// localFilePath with these two bytes.
		Files.write(new File(AppState.downloadPath, "C.jpg").toPath(), new byte[] { 2, 3 });
		HDDownloadActivtiy activity = open(item("B.jpg", 1), item("C.jpg", 2), item("A.jpg", 5000)).get();
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(((TextView) activity.findViewById(R.id.local_size_total)).getText().toString().isEmpty());

		runUntil(new File(AppState.localFilePath, "A.jpg"), 5000);
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				Files.readAllBytes(new File(AppState.localFilePath, "A.jpg").toPath()));
		assertArrayEquals(new byte[] { 2, 3 }, Files.readAllBytes(new File(AppState.localFilePath, "C.jpg").toPath()));

		// the queue is done: back leaves at once with the result the files screen waits for
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// RESULT_FIRST_USER + 1000 is 1001, the code CameraFilesTest passes back to refresh the
		// files screen.
		assertEquals(Activity.RESULT_FIRST_USER + 1000, shadowOf(activity).getResultCode());
	}

	@Test
	public void aNameWithHyphensDownloads() throws Exception {
		File photo = onCard("2024-01-01-1.jpg", 300);
		open(item("2024-01-01-1.jpg", 300));
		File got = new File(AppState.localFilePath, "2024-01-01-1.jpg");
		runUntil(got, 300);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void aFileThatWouldLeaveTooLittleSpaceIsSkipped() throws Exception {
		onCard("A.jpg", 100);
		// With only 1000 free blocks, the item is expected to show the failed state and no local
		// file is written.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000, 1000);
		HDDownloadActivtiy activity = open(item("A.jpg", 100)).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.download_state);
		assertEquals(activity.getString(R.string.file_download_fail), state.getText().toString());
		assertFalse(new File(AppState.localFilePath, "A.jpg").exists());
	}

	@Test
	public void editRemovesItemsAndBackAsksBeforeLeaving() throws Exception {
		onCard("A.jpg", 100);
		HDDownloadActivtiy activity = open(item("A.jpg", 100), item("D.jpg", 100)).get();
		activity.findViewById(R.id.download_edit_btn).performClick();
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		// Selecting position 1 and confirming removes one item, leaving 1 in the queue.
		list.performItemClick(null, 1, 0);
		assertEquals(activity.getString(R.string.main_has_select, 1),
				((TextView) activity.findViewById(R.id.main_tap_bottom_tips)).getText().toString());
		activity.findViewById(R.id.main_tap_bottom_confirm).performClick();
		assertEquals(1, list.getAdapter().getCount());

		// While items are still queued, back shows a ConfirmDialog, and only its confirm finishes
		// the activity.
		activity.onBackPressed();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirm).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aDisconnectedCameraLeadsBackToTheFilesScreen() {
		HDDownloadActivtiy activity = open(item("E.jpg", 10)).get();
		// A reply of type 8196 is passed straight to DownloadCallback; the test expects a
		// disconnect dialog whose confirm finishes and opens HDFileActivity.
		new DownloadCallback(activity).onResult(new IoCtrlReply(1, null, 8196, new byte[4], 4));
		MidConfirmDialog dialog = (MidConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirm).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(HDFileActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
