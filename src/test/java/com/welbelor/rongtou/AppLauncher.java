/*
 * Runs the app's launcher activity under Robolectric against a local LendingServer and waits for
 * the home list to fill from it. It then prints the title, the tab labels and each row's title and
 * rate, and saves a PNG of the screen under target/. The server port comes from the rongtou.port
 * property, 0 when unset. The chosen port and loopback host are then written to rongtou.port and
 * rongtou.host, which NetworkClient reads when it connects.
 */
package com.welbelor.rongtou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lending.LendingServer;

/**
 * The app's host for the README's start command: starts the stand-in lending server, opens the
 * manifest's launcher activity under Robolectric, prints what the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		int port = new LendingServer().start(Integer.getInteger("rongtou.port", 0));
		System.setProperty("rongtou.host", "127.0.0.1");
		System.setProperty("rongtou.port", String.valueOf(port));
		// The activity is taken from the manifest's launcher entry, not named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welbelor.rongtou");
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.fragment_home_listView);
		// Each pass idles the main looper so answers posted from NetworkClient's thread are
		// delivered; after 10 seconds the run goes on even with an empty list.
		for (long end = System.currentTimeMillis() + 10000; list.getCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " (server on 127.0.0.1:" + port + ")");
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title_bar_center_text)).getText());
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.append(' ').append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textView)).getText());
		}
		System.out.println("Tabs:" + labels);
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows off screen are read
			// too.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.item_home_recommend_title)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.item_home_recommend_rate)).getText());
		}
		View root = activity.getWindow().getDecorView();
		// The qualifiers give a 360 by 640 dp screen at two pixels per dp, that is 720 by 1280
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
