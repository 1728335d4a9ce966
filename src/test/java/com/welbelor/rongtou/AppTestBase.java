package com.welbelor.rongtou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lending.LendingServer;

/**
 * Starts the stand-in lending server on a free loopback port for each test and points the app's
 * NetworkClient at it; helpers drive screens as a user would and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
	public static final String INVESTOR = "lisi2016", INVESTOR_PASSWORD = "654321";
	public static final String BORROWER = "zhangsan88", BORROWER_PASSWORD = "123456";

	protected LendingServer server;

	@Before
	public void startServer() throws Exception {
		server = new LendingServer();
		System.setProperty("rongtou.host", "127.0.0.1");
		System.setProperty("rongtou.port", String.valueOf(server.start(0)));
		java.lang.reflect.Field instance = DBHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) ((DBHelper) instance.get(null)).close();
		instance.set(null, null);
		WSDApplication.userInfo = null;
		WSDApplication.sessionInfo = null;
		WSDApplication.activityList.clear();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Logs in as the app does after 11001: saves the session and loads the user from the server. */
	protected void loginAs(String account, String password) {
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).saveSessionInfo(new SessionInfo(account, password));
		WSDApplication.setUserInfo(server.handle("11000" + account + "#" + password).substring(3));
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Runs the main looper until the condition holds, as the answers arrive from the server. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Does the action and returns the text of the first toast that follows it. */
	protected static String toastAfter(Runnable action) throws Exception {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the toast that the click shows at once, or null. */
	protected static String toastOnClick(Activity activity, int id) {
		ShadowToast.reset();
		click(activity, id);
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Lays out a list's rows as the screen would and returns the row at the position. */
	protected static View row(Activity activity, int id, int position) {
		ListView list = (ListView) activity.findViewById(id);
		return list.getAdapter().getView(position, null, list);
	}

	/** Scrolls the list by a row, as a user may before the answer arrives. */
	protected static void scroll(Activity activity, int id) {
		((ListView) activity.findViewById(id)).scrollListBy(200);
	}

	protected static int rows(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	protected static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
