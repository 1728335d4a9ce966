/*
 * Checks the main screen: its four tabs, the title bar each tab sets, the layout of the tab bar,
 * and the account tab's login, logout and menu entries. `launch` resolves the package's launcher
 * intent and asserts it targets MainActivity before opening it. `tab` switches the
 * FragmentTabHost, and tests then read views of whichever fragment is showing. Started activities
 * are checked by consuming them from the Robolectric shadow in the order the clicks happened.
 */
package com.welbelor.rongtou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabWidget;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.ui.account.AccountManagerActivity;
import com.welbelor.rongtou.ui.account.FinancingManagerActivity;
import com.welbelor.rongtou.ui.account.InvestmentManagerActivity;
import com.welbelor.rongtou.ui.account.MoneyActivity;
import com.welbelor.rongtou.ui.account.RepaymentActivity;
import com.welbelor.rongtou.util.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTestBase {

	private MainActivity launch() {
		// The launcher intent is taken from the package manager, so the test also proves
		// MainActivity is the declared entry point.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welbelor.rongtou");
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return open(MainActivity.class, intent);
	}

	private static void tab(MainActivity main, int index) throws Exception {
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
		// The condition holds at once, so this call does nothing beyond what `waitFor` does before
		// its first check.
		waitFor(() -> true);
	}

	@Test
	public void launcherShowsFourTabsEachWithItsTitleAndRightButton() throws Exception {
		MainActivity main = launch();
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(4, tabs.getTabCount());
		// The fourth tab view carries its own label text.
		assertEquals("我的", text(tabs.getChildTabViewAt(3), R.id.textView));
		// The first tab's right button is read before any switch happens.
		assertEquals("筛选", text(main, R.id.title_bar_right_view));
		// Rows are listed in visiting order, not tab order. Visiting runs tab 1, 2, 3 and then 0,
		// so the last row belongs to the first tab. On tab 2 the right button text is empty.
		String[][] expected = { { "我要投资", "筛选" }, { "融资", "" }, { "账户", "退出" }, { "首页", "筛选" } };
		for (int i = 0; i < 4; i++) {
			// `(i + 1) % 4` maps i = 0..3 to tabs 1, 2, 3, 0. Every tab is visited, and the loop
			// ends back on tab 0.
			tab(main, (i + 1) % 4);
			assertEquals(expected[i][0], text(main, R.id.title_bar_center_text));
			assertEquals(expected[i][1], text(main, R.id.title_bar_right_view));
		}
		assertEquals(View.GONE, main.findViewById(R.id.title_bar_left_back).getVisibility());
		tab(main, 2);
		View content = main.findViewById(android.R.id.content);
		int[] bar = new int[2], screen = new int[2];
		tabs.getLocationOnScreen(bar);
		content.getLocationOnScreen(screen);
		// The bottom edge of the tab bar must equal the bottom edge of the content area, i.e. the
		// bar sits at the foot of the screen.
		assertEquals(screen[1] + content.getHeight(), bar[1] + tabs.getHeight());
	}

	@Test
	public void aDestroyedScreenLeavesTheActivityList() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Each set-up activity registers itself in the application's activity list and must be
		// gone from it after destroy.
		assertTrue(WSDApplication.activityList.contains(login.get()));
		login.pause().stop().destroy();
		assertFalse(WSDApplication.activityList.contains(login.get()));
	}

	@Test
	public void accountTabShowsTheUserAndOpensItsEntries() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		MainActivity main = launch();
		tab(main, 3);
		// The account fragment fills in asynchronously, so the test waits for the user name before
		// reading the other fields.
		waitFor(() -> "lisi2016".equals(text(main, R.id.fragment_account_name)));
		assertEquals("已认证", text(main, R.id.fragment_account_bindingId));
		assertEquals("85000.00元", text(main, R.id.fragment_account_kyzj));
		assertEquals("185000.00元", text(main, R.id.fragment_account_sdzj));
		assertEquals("2000.00元", text(main, R.id.fragment_account_tyjzhye));
		assertEquals(" 当前版本号: 1.0", text(main, R.id.fragment_account_version));
		int[] entries = { R.id.fragment_account_money, R.id.fragment_account_invest, R.id.fragment_account_financingManager,
				R.id.fragment_account_accountManager, R.id.fragment_account_repayment };
		Class<?>[] screens = { MoneyActivity.class, InvestmentManagerActivity.class, FinancingManagerActivity.class,
				AccountManagerActivity.class, RepaymentActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			// `getNextStartedActivity` removes the intent it returns, so each iteration sees only
			// the screen started by its own click.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void accountTabOffersLoginWhenLoggedOut() throws Exception {
		MainActivity main = launch();
		tab(main, 3);
		// With no login, opening the account tab shows a dialog instead of the account data.
		assertEquals("你还没有登录, 是否前往登录?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmAlert();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		MainActivity main = launch();
		tab(main, 3);
		click(main, R.id.title_bar_right_view);
		confirmAlert();
		// Confirming logout clears both the stored session and the in-memory user, starts login,
		// and finishes the main screen.
		assertNull(DBHelper.getInstance(main).getSessionInfo());
		assertNull(WSDApplication.userInfo);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
