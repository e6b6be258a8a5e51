/*
 * Drives the camera tab of the files screen against the UNService bound in-process, with a
 * temporary folder, named in the unjni.card system property, serving as the camera's card. camera
 * binds the service, connects through UnToolClient, keeps the session id from the reply, closes
 * older sessions and fills AppState so the screens see a connected camera. Each test puts files on
 * the card and drives HDFileActivity through helpers from LocalFilesTest. Loading happens on other
 * threads, so until polls with real sleeps while advancing the main looper.
 */
package com.obnotec.hdowl.view;

import static com.obnotec.hdowl.view.LocalFilesTest.names;
import static com.obnotec.hdowl.view.LocalFilesTest.put;
import static com.obnotec.hdowl.view.LocalFilesTest.tap;
import static com.obnotec.hdowl.view.LocalFilesTest.text;
import static com.obnotec.hdowl.view.LocalFilesTest.topToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltelin.un.tool.service.UNService;
import com.meltelin.un.tool.util.AppState;
import com.meltelin.un.tool.util.UNJni;
import com.meltelin.un.tool.util.UnToolClient;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.manager.CCDevice;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.widget.MidConfirmDialog;
import com.obnotec.hdowl.widget.TopToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The camera's files, with the stand-in camera behind the bound UNService. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
	/**
	 * The photo and video subfolders match the /photo and /video paths that the camera lists show.
	 */
	private File card;

	@Before
	public void camera() throws IOException {
		// TopToast keeps static state, so it is reset here to keep a toast left over from an
		// earlier test from being read by topToast().
		TopToast.instance = null;
		TopToast.showing = false;
		card = Files.createTempDirectory("card").toFile();
		new File(card, "photo").mkdirs();
		new File(card, "video").mkdirs();
		// The property is set before the client connects, so that the session it opens serves this
		// test's folder.
		System.setProperty("unjni.card", card.getPath());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				Robolectric.buildService(UNService.class).create().get().onBind(new Intent(app, UNService.class)));
		UnToolClient client = UnToolClient.getInstance();
		client.init(app);
		ShadowLooper.idleMainLooper();
		final int[] sid = { -1 };
		// Keeps the session id from any reply of type 12289 and leaves the stored id unchanged for
		// other reply types.
		client.setResultCallback(reply -> sid[0] = reply.getIOCtrlType() == 12289 ? reply.getSid() : sid[0]);
		client.connectDevice("EPAI0001HDOWL", "12345");
		ShadowLooper.idleMainLooper();
		// A positive id shows that the connect finished within a single looper idle.
		assertTrue(sid[0] > 0);
		// Sessions other tests left open on the stand-in would get the camera's notices too.
		for (int old = 1; old < sid[0]; old++) {
			client.disconnectDevice(old);
		}
		ShadowLooper.idleMainLooper();
		// These static fields outlive each test, so every value the screens read is set again
		// here.
		AppState.offlineMode = false;
		AppState.currentDevice = new CCDevice("EPAI_CAM", "12345678", "V1.0.0");
		// The session id opened above is the one the screens will use for their requests.
		AppState.currentDevice.setSid(sid[0]);
		AppState.currentDevice.setIp("127.0.0.1");
	}

	/**
	 * Writes IMG_01 to IMG_NN, 100 bytes each; the two-digit padding keeps name order the same as
	 * number order for up to 99 files.
	 */
	private void photos(int count) throws IOException {
		for (int i = 1; i <= count; i++) {
			put(card + "/photo", String.format("IMG_%02d.jpg", i), 100);
		}
	}

	/**
	 * Up to 600 rounds of 50 ms each, about 30 seconds of wall time and of looper time; the final
	 * assert makes a timeout fail.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Clicking the camera button changes the pager's page, and the tag is the one a
	 * FragmentPagerAdapter gives page 1 of R.id.file_viewpager.
	 */
	private static FileDevFragment cameraTab(HDFileActivity activity) {
		activity.findViewById(R.id.file_btncdr).performClick();
		ShadowLooper.idleMainLooper();
		return (FileDevFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.file_viewpager + ":1");
	}

	/**
	 * Searches depth-first for a shown TextView whose text is exactly this; a hidden TextView
	 * never matches.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown()) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void cardFilesPageWithThumbnailsAndOpenInTheViewer() throws Exception {
		// That makes 13 files on the card: 12 photos and one video.
		photos(12);
		put(card + "/video", "VID_01.mp4", 5000);
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		assertEquals("8.00G", text(tab.getView(), R.id.cdr_size_total));
		// The first page holds 10 entries in order VID_01, IMG_12, IMG_11 down to IMG_04, so name
		// 9 is IMG_04.
		assertEquals(10, tab.fileAdapter.getCount());
		assertEquals("VID_01.mp4", names(tab.fileAdapter).get(0));
		assertEquals("IMG_04.jpg", names(tab.fileAdapter).get(9));
		// In these tests adapter items sit one past the list position: tapping position 0 selects
		// getItem(1), so item 1 here is VID_01.
		final FileInfo video = (FileInfo) tab.fileAdapter.getItem(1);
		// The video's thumbnail is fetched in the background, and the test waits for the file to
		// become non-empty.
		until(() -> new File(video.getThumbLocal()).length() > 0);

		// Pulling up loads the next page, and 13 means every file on the card is now listed.
		LocalFilesTest.pullUp(tab.pullRefreshList);
		until(() -> tab.fileAdapter.getCount() == 13);
		// Once everything is loaded, further pulls show the end-of-list text and add nothing.
		LocalFilesTest.pullUp(tab.pullRefreshList);
		ShadowLooper.idleMainLooper();
		LocalFilesTest.pullUp(tab.pullRefreshList);
		assertTrue(shows(tab.pullRefreshList, activity.getString(R.string.file_list_end)));
		ShadowLooper.idleMainLooper();
		assertEquals(13, tab.fileAdapter.getCount());

		// Position 12 is the last of the 13 entries; the viewer is expected to open in camera mode
		// (param_mode 1) at that index.
		tap(tab.pullRefreshList.getRefreshableView(), 12);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDFileShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("param_mode", -1));
		assertEquals(12, viewer.getIntExtra("param_index", -1));

		// Going back from the files screen is expected to start HDMainActivity with the extra back
		// set to 1.
		StartTest.back(activity);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("back", 0));
	}

	@Test
	public void deleteOnTheCameraFollowsEachReply() throws Exception {
		photos(3);
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		View bars = activity.findViewById(R.id.main_tap_bottom_view);
		LocalFilesTest.edit(activity, R.id.file_opt_dev_delete);
		assertEquals(activity.getString(R.string.file_opt_dev_delete), text(activity.getWindow().getDecorView(), R.id.main_tap_top_tips));
		// The choose button toggles select-all: the first press selects all three files and the
		// second clears them.
		activity.findViewById(R.id.main_tap_bottom_choose).performClick();
		assertEquals("3 selected", text(bars, R.id.main_tap_bottom_tips));
		activity.findViewById(R.id.main_tap_bottom_choose).performClick();
		assertEquals("0 selected", text(bars, R.id.main_tap_bottom_tips));
		ListView list = tab.pullRefreshList.getRefreshableView();
		// With newest names first, positions 0 and 1 are IMG_03 and IMG_02.
		tap(list, 0);
		tap(list, 1);
		assertEquals("2 selected", text(bars, R.id.main_tap_bottom_tips));
		// IMG_02 is removed from the card before the delete, and the test expects its entry to
		// stay: the list drops only the entries whose reply it gets back as deleted.
		new File(card, "photo/IMG_02.jpg").delete();

		LocalFilesTest.confirm(activity);
		// Waits both for the card file to go and for the list to shrink to two.
		until(() -> !new File(card, "photo/IMG_03.jpg").exists() && tab.fileAdapter.getCount() == 2);
		until(() -> activity.getString(R.string.file_delete_ok).equals(topToast()));
		assertEquals(Arrays.asList("IMG_02.jpg", "IMG_01.jpg"), names(tab.fileAdapter));
		assertTrue(new File(card, "photo/IMG_01.jpg").exists());
	}

	@Test
	public void downloadSendsTheSelectionAndItsReturnRefreshesTheLists() throws Exception {
		photos(3);
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		LocalFilesTest.edit(activity, R.id.file_opt_dev_download);
		tap(tab.pullRefreshList.getRefreshableView(), 0);
		tap(tab.pullRefreshList.getRefreshableView(), 2);
		// Taps 0 and 2 select adapter items 1 and 3, and their serialized forms joined by ';' are
		// the extra the download screen receives.
		String selection = ((FileInfo) tab.fileAdapter.getItem(1)).serialize() + ";"
				+ ((FileInfo) tab.fileAdapter.getItem(3)).serialize();
		LocalFilesTest.confirm(activity);
		// The download screen is started for a result, and peeking leaves it queued so
		// receiveResult below can answer it.
		Intent download = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(HDDownloadActivtiy.class.getName(), download.getComponent().getClassName());
		assertEquals(selection, download.getStringExtra("download_info"));
		assertFalse(((FileInfo) tab.fileAdapter.getItem(1)).isEditing());

		// The file is put in the local folder before the result arrives, so the refresh triggered
		// by code 1001 shows it in the phone tab.
		put(AppState.localFilePath, "IMG_03.jpg", 100);
		// 1001 is RESULT_FIRST_USER + 1000, the code the download screen finishes with once its
		// queue is done.
		shadowOf(activity).receiveResult(download, 1001, null);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("IMG_03.jpg"), names(LocalFilesTest.localTab(activity).fileAdapter));
	}

	@Test
	public void filesDownloadedWithTheCameraShowInMyFilesWithoutIt() throws Exception {
		put(card + "/video", "VID_01.mp4", 5000);
		FileInfo video = (FileInfo) cameraTab(LocalFilesTest.open()).fileAdapter.getItem(1);
		// The thumbnail saved while connected is expected to be reused by the phone tab once the
		// camera is gone.
		until(() -> new File(video.getThumbLocal()).length() > 0);
		put(AppState.localFilePath, "VID_01.mp4", 5000);

		AppState.offlineMode = true;
		AppState.currentDevice = null;
		FileLocalFragment phone = LocalFilesTest.localTab(LocalFilesTest.open());
		assertEquals(Arrays.asList("VID_01.mp4"), names(phone.fileAdapter));
		assertTrue(new File(((FileInfo) phone.fileAdapter.getItem(1)).getThumbLocal()).length() > 0);
	}

	@Test
	public void cardOutEmptiesTheListAndCardInReloadsIt() throws Exception {
		photos(2);
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		assertEquals(2, tab.fileAdapter.getCount());
		// Moving the folder away makes the card look removed, and the notice comes back on another
		// thread, so until waits for the empty list.
		File away = new File(card.getPath() + "-out");
		assertTrue(card.renameTo(away));
		until(() -> tab.fileAdapter.getCount() == 0);
		assertEquals(activity.getString(R.string.tfcard_removed), topToast());
		assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
		assertEquals("0GB", text(tab.getView(), R.id.cdr_size_total));

		assertTrue(away.renameTo(card));
		until(() -> tab.fileAdapter.getCount() == 2);
		assertEquals(activity.getString(R.string.tfcard_inserted), topToast());
		assertEquals(View.GONE, tab.emptyView.getVisibility());
	}

	@Test
	public void aListInSeveralPartsIsJoinedAtTheLastPart() throws Exception {
		// Ten names of 150 characters make the camera's list text long, and all ten must appear
		// once the parts are joined.
		char[] longName = new char[150];
		Arrays.fill(longName, 'x');
		for (int i = 0; i < 10; i++) {
			put(card + "/photo", "IMG_" + i + new String(longName) + ".jpg", 10);
		}
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		assertEquals(10, tab.fileAdapter.getCount());
		// IMG_9 comes first because '9' sorts after every other digit used.
		assertEquals("IMG_9" + new String(longName) + ".jpg", names(tab.fileAdapter).get(0));
	}

	@Test
	public void aDamagedCameraFileWarnsUntilItLoads() throws Exception {
		photos(1);
		HDFileActivity activity = LocalFilesTest.open();
		FileDevFragment tab = cameraTab(activity);
		String url = ((FileInfo) tab.fileAdapter.getItem(1)).getUrl();
		// Calls the image-load listener directly; after an I/O failure the entry is expected to
		// count as damaged, so tapping it shows a toast and starts nothing.
		tab.onLoadingFailed(url, null, new FailReason(FailReason.FailType.IO_ERROR, new FileNotFoundException(url)));
		tap(tab.pullRefreshList.getRefreshableView(), 0);
		assertEquals(activity.getString(R.string.file_damage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A later successful load for the same URL is expected to clear the damaged mark.
		tab.onLoadingComplete(url, null, null);
		tap(tab.pullRefreshList.getRefreshableView(), 0);
		assertEquals(HDFileShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCamerasDisconnectNoticeLeadsBackToTheWifiList() {
		HDFileActivity activity = LocalFilesTest.open();
		// Raises a notice with code 41057 from the native side, which this screen is expected to
		// answer with the disconnect dialog.
		UNJni.notice(41057, 0);
		ShadowLooper.idleMainLooper();
		MidConfirmDialog dialog = (MidConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.device_disconnect), dialog.getContent());
		dialog.findViewById(R.id.confirm).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
