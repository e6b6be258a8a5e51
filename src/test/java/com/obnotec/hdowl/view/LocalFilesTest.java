/*
 * Exercises the files screen offline under Robolectric, writing real files into
 * AppState.localFilePath and checking tabs, the options dialog, the edit bars, selection counts,
 * delete, share, damaged files, receiver registration and pull-to-refresh. The @Before method puts
 * AppState in offline mode with no device and resets TopToast, so every test starts from the same
 * state. The static helpers build the screen, find the local tab through the pager's fragment tag,
 * tap file rows past the header, and read toasts by reflection. edit then confirm is the order
 * that performs an action: the first picks the action and shows the bars, the second runs it on
 * the selected files.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meltelin.un.tool.util.AppState;
import com.obnotec.hdowl.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obnotec.hdowl.manager.FileInfo;
import com.obnotec.hdowl.widget.ConfirmDialog;
import com.obnotec.hdowl.widget.FileOptDialog;
import com.obnotec.hdowl.widget.ListDialog;
import com.obnotec.hdowl.widget.TopToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Without a camera: the files screen and the phone's files. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

	@Before
	public void offline() {
		// Clears static toast state left by other tests so topToast sees only this test's toasts.
		TopToast.instance = null;
		TopToast.showing = false;
		AppState.offlineMode = true;
		AppState.currentDevice = null;
		// Called before any test writes files into AppState.localFilePath.
		AppState.createDirs("");
	}

	/**
	 * Writes size zero bytes, replacing any file of that name, and returns the file so tests can
	 * check it later.
	 */
	static File put(String dir, String name, int size) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	static HDFileActivity open() {
		// After setup, runs main-looper tasks due within the next 100 ms.
		HDFileActivity activity = Robolectric.buildActivity(HDFileActivity.class).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return activity;
	}

	static FileLocalFragment localTab(HDFileActivity activity) {
		// Fragments added by a FragmentPagerAdapter are tagged "android:switcher:<pager
		// id>:<position>"; position 0 is the local tab.
		return (FileLocalFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.file_viewpager + ":0");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the row of file i (row 0 is the list's header). */
	static void tap(ListView list, int i) {
		// No view and id 0 are passed; the listener sees list position i + 1.
		list.performItemClick(null, i + 1, 0);
		ShadowLooper.idleMainLooper();
	}

	/** The text of the last top toast the app showed (it hides itself after 3 s), or null. */
	static String topToast() {
		try {
			Field text = TopToast.class.getDeclaredField("messageText");
			text.setAccessible(true);
			// Returns null when no toast exists instead of throwing on the null instance.
			return TopToast.instance == null ? null : ((TextView) text.get(TopToast.instance)).getText().toString();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static List<String> names(com.obnotec.hdowl.adapter.FileListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		// Reads adapter positions 1 through getCount.
		for (int i = 1; i <= adapter.getCount(); i++) {
			names.add(((FileInfo) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** Chooses an action in the options dialog: the edit bars show. */
	static void edit(HDFileActivity activity, int action) {
		options(activity).findViewById(action).performClick();
	}

	static void confirm(HDFileActivity activity) {
		// Runs the chosen action on the current selection and then runs what it posted.
		activity.findViewById(R.id.main_tap_bottom_confirm).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The list is scrolled to its end, then a finger drags it upwards and lets go. */
	static void pullUp(PullToRefreshListView list) {
		// AsyncTasks run inline on the calling thread, so the refresh started by the gesture
		// finishes within it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Fifty 200 px scrolls, up to 10,000 px, make sure the list sits at its end, where a pull
		// upward counts as pull-up.
		for (int i = 0; i < 50; i++) {
			list.getRefreshableView().scrollListBy(200);
		}
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp; the finger goes down at y 280, moves up in 40 px steps
		// to -400 and lifts there.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 280, 0));
		for (int y = 260; y >= -400; y -= 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -400, 0));
	}

	static FileOptDialog options(HDFileActivity activity) {
		// The top-right button opens the options dialog, returned as the latest dialog.
		activity.findViewById(R.id.file_top_rightbtn).performClick();
		return (FileOptDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void tabsOptionsEditBarsAndBack() throws IOException {
		put(AppState.localFilePath, "IMG_1.jpg", 10);
		put(AppState.localFilePath, "IMG_2.jpg", 10);
		HDFileActivity activity = open();
		View localButton = activity.findViewById(R.id.file_btnlocal);
		View cameraButton = activity.findViewById(R.id.file_btncdr);
		ViewPager pager = activity.findViewById(R.id.file_viewpager);
		// The screen opens on the local tab, so its button starts disabled.
		assertFalse(localButton.isEnabled());

		cameraButton.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(cameraButton.isEnabled());
		// On the camera tab only the device section of the options shows, and cancelling leaves
		// the top-right button unselected.
		FileOptDialog dialog = options(activity);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.file_opt_device).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.file_opt_local).getVisibility());
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.topRightButton.isSelected());

		localButton.performClick();
		assertEquals(0, pager.getCurrentItem());
		dialog = options(activity);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.file_opt_local).getVisibility());
		// Picking delete closes the dialog and shows both edit bars with nothing selected.
		dialog.findViewById(R.id.file_opt_loc_delete).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tap_top_view).getVisibility());
		assertEquals(activity.getString(R.string.file_opt_loc_delete), text(activity.getWindow().getDecorView(), R.id.main_tap_top_tips));
		View bars = activity.findViewById(R.id.main_tap_bottom_view);
		assertEquals("0 selected", text(bars, R.id.main_tap_bottom_tips));

		tap(localTab(activity).refreshListView.getRefreshableView(), 1);
		assertEquals("1 selected", text(bars, R.id.main_tap_bottom_tips));
		// The choose button selects all, 2 of 2, and a second press clears them.
		activity.findViewById(R.id.main_tap_bottom_choose).performClick();
		assertEquals("2 selected", text(bars, R.id.main_tap_bottom_tips));
		activity.findViewById(R.id.main_tap_bottom_choose).performClick();
		assertEquals("0 selected", text(bars, R.id.main_tap_bottom_tips));

		// The first back only hides the edit bars; the second opens Wi-Fi selection and finishes
		// the screen.
		StartTest.back(activity);
		assertEquals(View.GONE, bars.getVisibility());
		assertFalse(activity.isFinishing());
		StartTest.back(activity);
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aBannerFromAnotherScreenTakesTheShownOnesPlace() throws Exception {
		Field view = TopToast.class.getDeclaredField("view");
		view.setAccessible(true);
		// Shown from one screen, then from another; the first banner's view must leave its window
		// and the new one take over.
		TopToast.showTopToast(open(), "first", false);
		View first = (View) view.get(TopToast.instance);
		TopToast.showTopToast(open(), "second", true);
		ShadowLooper.idleMainLooper();
		assertFalse(first.isAttachedToWindow());
		assertTrue(((View) view.get(TopToast.instance)).isAttachedToWindow());
		assertEquals("second", topToast());
	}

	@Test
	public void listsPhoneFilesAndOpensTheViewer() throws IOException {
		put(AppState.localFilePath, "IMG_1.jpg", 2048);
		put(AppState.localFilePath, "VID_1.mp4", 4096);
		put(AppState.localFilePath, "IMG_2.jpg", 10);
		HDFileActivity activity = open();
		FileLocalFragment tab = localTab(activity);
		ListView list = tab.refreshListView.getRefreshableView();
		// Three files give three adapter items, and the list is no longer empty.
		assertEquals(3, tab.fileAdapter.getCount());
		assertEquals("VID_1.mp4", ((FileInfo) tab.fileAdapter.getItem(1)).getName());
		assertEquals("IMG_2.jpg", ((FileInfo) tab.fileAdapter.getItem(2)).getName());
		assertEquals(View.GONE, tab.emptyView.getVisibility());

		// Tapping file 2 opens the viewer once, with mode 0 and index 2.
		tap(list, 2);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(HDFileShowActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(0, viewer.getIntExtra("param_mode", -1));
		assertEquals(2, viewer.getIntExtra("param_index", -1));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheSelectedFiles() throws IOException {
		File a = put(AppState.localFilePath, "IMG_1.jpg", 10);
		File b = put(AppState.localFilePath, "IMG_2.jpg", 10);
		put(AppState.localFilePath, "IMG_3.jpg", 10);
		HDFileActivity activity = open();
		FileLocalFragment tab = localTab(activity);
		edit(activity, R.id.file_opt_loc_delete);
		tap(tab.refreshListView.getRefreshableView(), 1);
		tap(tab.refreshListView.getRefreshableView(), 2);
		// Deletes the two selected files from disk and from the list, leaving only IMG_3.jpg, and
		// shows the deletion toast.
		confirm(activity);
		assertFalse(a.exists() || b.exists());
		assertEquals(Arrays.asList("IMG_3.jpg"), names(tab.fileAdapter));
		assertEquals(activity.getString(R.string.file_delete_ok), topToast());

		// A new delete round starts from no selection, so one tap reads "1 selected".
		edit(activity, R.id.file_opt_loc_delete);
		tap(tab.refreshListView.getRefreshableView(), 0);
		assertEquals("1 selected", text(activity.findViewById(R.id.main_tap_bottom_view), R.id.main_tap_bottom_tips));
	}

	private Intent share(HDFileActivity activity, int target) {
		// Confirm opens the target list, one row per share_list_view entry; the chosen row closes
		// it and opens the note dialog, whose confirm starts a chooser wrapping the send intent.
		confirm(activity);
		ListDialog targets = (ListDialog) ShadowDialog.getLatestDialog();
		ListView list = targets.findViewById(R.id.list_view);
		assertEquals(activity.getResources().getStringArray(R.array.share_list_view).length, list.getCount());
		list.performItemClick(null, target, 0);
		assertFalse(targets.isShowing());
		ConfirmDialog sure = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.note_content), text(sure.getWindow().getDecorView(), R.id.content));
		sure.findViewById(R.id.confirm).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareAimsTheSelectionAtTheChosenApp() throws IOException {
		put(AppState.localFilePath, "IMG_1.jpg", 10);
		put(AppState.localFilePath, "IMG_2.jpg", 10);
		HDFileActivity activity = open();
		ListView list = localTab(activity).refreshListView.getRefreshableView();
		edit(activity, R.id.file_opt_loc_share);
		assertEquals(activity.getString(R.string.file_opt_share), text(activity.getWindow().getDecorView(), R.id.main_tap_top_tips));
		tap(list, 0);
		tap(list, 1);
		Intent send = share(activity, 1);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("com.tencent.mm", send.getComponent().getPackageName());
		assertEquals("image/*", send.getType());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		edit(activity, R.id.file_opt_loc_share);
		tap(list, 1);
		// One photo to target 0 is a plain ACTION_SEND carrying that file's Uri.
		send = share(activity, 0);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mobileqq", send.getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(AppState.localFilePath, "IMG_1.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void shareTakesPhotosOnlyAndFiveAtMost() throws IOException {
		for (int i = 1; i <= 6; i++) {
			put(AppState.localFilePath, "IMG_" + i + ".jpg", 10);
		}
		put(AppState.localFilePath, "VID_1.mp4", 10);
		HDFileActivity activity = open();
		ListView list = localTab(activity).refreshListView.getRefreshableView();
		View bars = activity.findViewById(R.id.main_tap_bottom_view);
		edit(activity, R.id.file_opt_loc_share);
		// In share mode a video tap shows the video hint and is not selected.
		tap(list, 0);
		assertEquals(activity.getString(R.string.share_video_hint), topToast());
		assertEquals("0 selected", text(bars, R.id.main_tap_bottom_tips));
		// The sixth photo tap is refused with the picture hint, so the count stays at 5 and item 7
		// is not marked as editing.
		for (int i = 1; i <= 6; i++) {
			tap(list, i);
		}
		assertEquals(activity.getString(R.string.share_picture_hint), topToast());
		assertEquals("5 selected", text(bars, R.id.main_tap_bottom_tips));
		assertFalse(((FileInfo) localTab(activity).fileAdapter.getItem(7)).isEditing());

		// Choose-all also respects the limit: still 5, with item 1 left unmarked.
		activity.findViewById(R.id.main_tap_bottom_choose).performClick();
		assertEquals("5 selected", text(bars, R.id.main_tap_bottom_tips));
		assertFalse(((FileInfo) localTab(activity).fileAdapter.getItem(1)).isEditing());
	}

	@Test
	public void aDamagedFileWarnsInsteadOfOpening() throws IOException {
		File file = put(AppState.localFilePath, "IMG_1.jpg", 10);
		HDFileActivity activity = open();
		FileLocalFragment tab = localTab(activity);
		tab.onLoadingFailed("file:///" + file.getPath(), null,
				new FailReason(FailReason.FailType.IO_ERROR, new FileNotFoundException(file.getPath())));
		tap(tab.refreshListView.getRefreshableView(), 0);
		assertEquals(activity.getString(R.string.file_damage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** How many receivers are registered now for the action. */
	static int receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
	}

	@Test
	public void aResumeAfterAPauseKeepsOneWatcherAndOneNetworkReceiver() {
		ActivityController<HDFileActivity> controller = Robolectric.buildActivity(HDFileActivity.class).setup();
		// A pause and resume must leave exactly one registration for each action, and a stop must
		// remove both.
		controller.pause().resume();
		assertEquals(1, receivers(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals(1, receivers("android.net.conn.CONNECTIVITY_CHANGE"));
		controller.pause().stop();
		assertEquals(0, receivers(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		assertEquals(0, receivers("android.net.conn.CONNECTIVITY_CHANGE"));
	}

	@Test
	public void pullingUpListsNewFiles() throws IOException {
		HDFileActivity activity = open();
		FileLocalFragment tab = localTab(activity);
		// The folder is empty at open; the file is written afterwards, so only the pull-up refresh
		// can list it.
		assertEquals(View.VISIBLE, tab.emptyView.getVisibility());
		put(AppState.localFilePath, "IMG_1.jpg", 10);
		pullUp(tab.refreshListView);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("IMG_1.jpg"), names(tab.fileAdapter));
		assertEquals(View.GONE, tab.emptyView.getVisibility());
		assertFalse(tab.refreshListView.isRefreshing());
	}

	@Test
	public void offlineTheCameraPageSaysTheCameraIsOffline() {
		HDFileActivity activity = open();
		activity.findViewById(R.id.file_btncdr).performClick();
		FileDevFragment tab = (FileDevFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.file_viewpager + ":1");
		// Offline, pulling on the camera page shows the offline toast and must end the refresh.
		pullUp(tab.pullRefreshList);
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.device_offline), topToast());
		assertFalse(tab.pullRefreshList.isRefreshing());
	}
}
