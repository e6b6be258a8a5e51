/*
 * Drives the app from its launcher activity through each screen it starts by itself and saves a
 * picture of every one. start binds UNService in-process, gives WifiManager a one-network scan and
 * then runs follow twice. follow draws the current activity, advances the main looper so timed
 * work can fire, and builds whatever activity was started next. The shots counter is shared across
 * both starts, so file numbers keep rising from the first start into the second.
 */
package com.obnotec.hdowl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.view.View;

import com.meltelin.un.tool.service.UNService;
import com.obnotec.hdowl.view.HDBeginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.Collections;

/**
 * The phone's part of a start: binds UNService as Android would, gives the Wi-Fi scan a camera
 * network, opens the launcher activity (twice: a first start, then a later one), lets the clock run
 * and follows each activity the app starts, saving a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	/**
	 * Running count of saved screenshots, put first in each file name so the files sort in capture
	 * order across both starts.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UNService service = Robolectric.buildService(UNService.class).create().get();
		// Any bindService call for UNService then gets this service's binder at once, with no real
		// service lifecycle.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UNService.class),
				service.onBind(new Intent(app, UNService.class)));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Collections.singletonList(
				ShadowScanResult.newInstance("EPAI_HDOwl", "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -45, 2412)));
		// Both passes share the same application, service and Wi-Fi shadow, so the second start
		// sees whatever state the first left behind.
		for (int start = 1; start <= 2; start++) {
			System.out.println("Start " + start);
			follow(Robolectric.buildActivity(HDBeginActivity.class).setup().get());
		}
	}

	private void follow(Activity activity) throws Exception {
		while (activity != null) {
			// A short idle lets layout and posted first-frame work run before the screen is drawn;
			// the longer idle after it lets delayed navigation fire.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			save(activity);
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			// The loop ends once an activity has started nothing within those two seconds.
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The next activity is built from the started intent's class name and gets the
			// intent's extras.
			activity = next == null ? null : (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	private void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// NATIVE graphics mode makes draw produce real pixels; a zero width or height here would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Gives names such as "3-HDMainActivity.png", with the counter first.
		File file = new File(dir, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
	}
}
