/*
 * Robolectric tests of the splash screen and the guide. The first test starts the splash twice in
 * one run: the first start has to open the guide and the second has to go straight to the Wi‑Fi
 * list, so the first run must leave state behind that marks the guide as seen. The guide tests
 * cover paging by a cancelled drag, the two-press back exit and its reset, and the start button.
 * WifiSelectTest also uses the back helper.
 */
package com.obnotec.hdowl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.meltelin.un.tool.util.AppState;
import com.obnotec.hdowl.R;
import com.obnotec.hdowl.widget.HSScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The splash and the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensGuideOnFirstStartThenWifiList() {
		HDBeginActivity first = Robolectric.buildActivity(HDBeginActivity.class).setup().get();
		assertTrue(AppState.screenWidth > 0 && AppState.screenHeight > 0);
		assertEquals("1.0", AppState.versionName);
		// Nothing has started after 900 ms, but the next screen has started after 100 ms more.
		// This places the splash delay above 900 ms and no later than 1000 ms after setup.
		ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(first).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(HDGuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// This is a second splash in the same test. Its expected target only holds if the first
		// launch left the guide marked as seen.
		HDBeginActivity later = Robolectric.buildActivity(HDBeginActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guidePagesStartButtonAndBackTwice() {
		HDGuideActivity guide = Robolectric.buildActivity(HDGuideActivity.class).setup().get();
		HSScrollLayout pages = guide.findViewById(R.id.guide_scroll_layout);
		LinearLayout dots = guide.findViewById(R.id.guide_indicator_layout);
		assertTrue(pages.getChildCount() > 1);
		// The disabled dot marks the current page. Here the first dot is disabled on page 0, and
		// after the drag the roles of dots 0 and 1 swap.
		assertFalse(dots.getChildAt(0).isEnabled());
		// A drag over most of the first page that a parent takes over still lands on page 1.
		long t = SystemClock.uptimeMillis();
		pages.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// The 3/4 uses integer math. With a 480 px wide layout the finger ends at 300 - 360 = -60,
		// which is 360 px to the left of where it went down.
		pages.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 300 - pages.getWidth() * 3 / 4, 100, 0));
		// The gesture ends with CANCEL rather than UP. This is the path a parent's intercept
		// produces, so the layout has to settle from the drag offset alone.
		pages.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_CANCEL, 300 - pages.getWidth() * 3 / 4, 100, 0));
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		// The first press only shows the toast and keeps the screen. A second press inside the
		// window finishes it.
		back(guide);
		assertEquals(guide.getString(R.string.back_click_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(guide.isFinishing());
		back(guide);
		assertTrue(guide.isFinishing());

		// A fresh guide is needed because the previous one is already finishing.
		HDGuideActivity again = Robolectric.buildActivity(HDGuideActivity.class).setup().get();
		again.findViewById(R.id.guide_start_btn).performClick();
		assertEquals(HDWiFiSelectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void guideBackCountStartsOverAfterTwoSeconds() {
		HDGuideActivity guide = Robolectric.buildActivity(HDGuideActivity.class).setup().get();
		back(guide);
		// After exactly 2 s the first press no longer counts, so the second press toasts again
		// instead of exiting.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		back(guide);
		assertFalse(guide.isFinishing());
	}

	/**
	 * Sends a full press, down then up, so key handling that acts on either half of the press sees
	 * it.
	 */
	static void back(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
