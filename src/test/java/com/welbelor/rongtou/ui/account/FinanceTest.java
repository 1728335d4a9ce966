/*
 * Tests the financing tab of the main screen, the financing manager list, and the identity check a
 * new user must pass before applying. `financeTab` opens a fresh MainActivity on tab 2 each time
 * and waits for the form's apply button. `fill` sets every form field, taking the type spinner
 * position, rate and repayment spinner position as parameters so one call can aim at a single
 * rule. The application form is reachable only after `loginAs`; storing a session by itself still
 * shows the login view.
 */
package com.welbelor.rongtou.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.LoginActivity;
import com.welbelor.rongtou.ui.MainActivity;
import com.welbelor.rongtou.util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FinanceTest extends AppTestBase {

	private static MainActivity financeTab() throws Exception {
		MainActivity main = open(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(2);
		// The tab's fragment is attached asynchronously, so the test waits until the apply button
		// exists.
		waitFor(() -> main.findViewById(R.id.fragment_finance_apply) != null);
		return main;
	}

	/**
	 * Spinner position 0 of both the type and the repayment spinner is refused with a
	 * please-choose toast, so valid calls pass a nonzero position.
	 */
	private static void fill(MainActivity main, int type, String rate, int repayment) {
		type(main, R.id.fragment_finance_name, "张三");
		type(main, R.id.fragment_finance_phone, "13800138000");
		((Spinner) main.findViewById(R.id.fragment_finance_type)).setSelection(type);
		type(main, R.id.fragment_finance_title, "门店装修贷款");
		type(main, R.id.fragment_finance_money, "20000");
		type(main, R.id.fragment_finance_date, "6");
		type(main, R.id.fragment_finance_rate, rate);
		((Spinner) main.findViewById(R.id.fragment_finance_repayment)).setSelection(repayment);
		type(main, R.id.fragment_finance_purpose, "装修");
	}

	@Test
	public void applyForFinancingChecksTheFormThenShowsTheProductInTheManager() throws Exception {
		MainActivity main = financeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_finance_loginView).getVisibility());
		click(main, R.id.fragment_finance_login);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A session saved straight into the database is not enough; a newly opened tab still
		// offers login.
		DBHelper.getInstance(main).saveSessionInfo(new SessionInfo(BORROWER, BORROWER_PASSWORD));
		assertEquals(View.VISIBLE, financeTab().findViewById(R.id.fragment_finance_loginView).getVisibility());

		loginAs(BORROWER, BORROWER_PASSWORD);
		main = financeTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_finance_financeView).getVisibility());
		// The name field is prefilled from the logged-in BORROWER's profile.
		assertEquals("张三", text(main, R.id.fragment_finance_name));
		fill(main, 0, "8", 1);
		click(main, R.id.fragment_finance_apply);
		assertEquals("请选择融资标类型", ShadowToast.getTextOfLatestToast());
		fill(main, 2, "8", 0);
		click(main, R.id.fragment_finance_apply);
		assertEquals("请选择还款方式", ShadowToast.getTextOfLatestToast());
		// `main` is reassigned above, so an effectively final copy is needed for the lambdas
		// below.
		MainActivity form = main;
		fill(form, 2, "30", 3);
		// Rate "30" passes the local checks and is refused with the 0–24% rule after the click.
		assertEquals("年利率应在0到24%之间", toastAfter(() -> click(form, R.id.fragment_finance_apply)));
		fill(form, 2, "8", 3);
		// Rate "8" with every spinner set is accepted, and the app moves on to the financing
		// manager.
		assertEquals("恭喜您申请融资成功！", toastAfter(() -> click(form, R.id.fragment_finance_apply)));

		FinancingManagerActivity manager = follow(form, FinancingManagerActivity.class);
		waitFor(() -> rows(manager, R.id.activity_financing_manager_listView) == 1);
		View row = row(manager, R.id.activity_financing_manager_listView, 0);
		assertEquals("门店装修贷款", text(row, R.id.item_investment_manager_title));
		// A newly applied product is listed in the under-review state.
		assertEquals("审核中", text(row, R.id.item_investment_manager_status));
	}

	@Test
	public void financingManagerListsTheProductsOfEachState() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		FinancingManagerActivity manager = open(FinancingManagerActivity.class);
		((RadioButton) manager.findViewById(R.id.activity_financing_manager_fsgp)).setChecked(true);
		waitFor(() -> rows(manager, R.id.activity_financing_manager_listView) == 4);
		View row = row(manager, R.id.activity_financing_manager_listView, 0);
		assertEquals("复审通过", text(row, R.id.item_investment_manager_status));
		assertEquals(250, ((ProgressBar) row.findViewById(R.id.item_investment_manager_progressBar)).getProgress());
		((RadioButton) manager.findViewById(R.id.activity_financing_manager_fsbtg)).setChecked(true);
		// The list is scrolled after switching state before its rows are counted.
		scroll(manager, R.id.activity_financing_manager_listView);
		waitFor(() -> rows(manager, R.id.activity_financing_manager_listView) == 1);
		assertEquals("终审通过", text(row(manager, R.id.activity_financing_manager_listView, 0), R.id.item_investment_manager_status));
	}

	@Test
	public void identityIsRequiredFirstAndThenShownAsVerified() throws Exception {
		// Two raw server requests create a new account, using the code sent to its phone; the
		// account has no identity bound.
		server.handle("1100313711112222");
		server.handle("11002newuser1#abcdef#13711112222#" + server.codeSentTo("13711112222"));
		loginAs("newuser1", "abcdef");
		MainActivity main = financeTab();
		// Any valid form is enough here; the missing identity is reported before other rules, and
		// the app opens the identity screen.
		fill(main, 1, "8", 1);
		click(main, R.id.fragment_finance_apply);
		assertEquals("您未绑定身份证, 请绑定身份证", ShadowToast.getTextOfLatestToast());
		ValidateIdentifyActivity identify = follow(main, ValidateIdentifyActivity.class);

		click(identify, R.id.activity_binding_submit);
		assertEquals("请填写真实名字", ShadowToast.getTextOfLatestToast());
		type(identify, R.id.activity_binding_identify_name, "王五");
		click(identify, R.id.activity_binding_submit);
		assertEquals("请填写身份证号码", ShadowToast.getTextOfLatestToast());
		type(identify, R.id.activity_binding_identify_number, "12345");
		// The toast is read with `showedToast` because this message only needs to have appeared,
		// not to be the latest one.
		toastAfter(() -> click(identify, R.id.activity_binding_submit));
		assertTrue(ShadowToast.showedToast("身份证号码格式不正确"));
		type(identify, R.id.activity_binding_identify_number, "33010119900101123X");
		assertEquals("身份证绑定成功", toastAfter(() -> click(identify, R.id.activity_binding_submit)));
		waitFor(identify::isFinishing);
		// A successful bind updates the in-memory user's name.
		assertEquals("王五", WSDApplication.userInfo.USER_NAME);

		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// The account tab, refreshed asynchronously, now reports the identity as verified.
		waitFor(() -> "已认证".equals(text(main, R.id.fragment_account_bindingId)));
	}
}
