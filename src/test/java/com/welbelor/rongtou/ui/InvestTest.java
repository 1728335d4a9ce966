/*
 * Drives the investment screens against the LendingServer that AppTestBase starts for each test.
 * It covers product details and their state buttons, description and attachment pages, and a
 * product's investment records. It also covers buying with amount and pay-password checks, the
 * recharge offer when the balance is short, and buying a trial product with coupons. Screens are
 * opened with a FinanceInfo extra, and answers are awaited by idling the main looper. Results are
 * checked in the views, in toasts and in the server's own data through server.handle.
 */
package com.welbelor.rongtou.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.ui.account.BankListActivity;
import com.welbelor.rongtou.ui.account.InvestListActivity;
import com.welbelor.rongtou.ui.account.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InvestTest extends AppTestBase {

	/**
	 * Only FINANCING_ID is set; the detail screen loads the product itself from the server.
	 */
	private static Intent product(Class<?> screen, int id) {
		FinanceInfo info = new FinanceInfo();
		info.FINANCING_ID = id;
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("financeInfo", info);
	}

	private InvestDetailActivity detail(int id) throws Exception {
		InvestDetailActivity detail = open(InvestDetailActivity.class, product(InvestDetailActivity.class, id));
		// The title stays empty until the server's answer has been shown.
		waitFor(() -> !text(detail, R.id.activity_invest_detail_title).isEmpty());
		return detail;
	}

	private String payAndToast(String payPassword) throws Exception {
		// The newest dialog is the pay-password dialog opened by the last submit click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((android.widget.TextView) dialog.findViewById(R.id.password)).setText(payPassword);
		return toastAfter(() -> dialog.findViewById(R.id.confirm_btn).performClick());
	}

	@Test
	public void detailShowsTheProductAndItsStateButtons() throws Exception {
		InvestDetailActivity open = detail(101);
		assertEquals("供应链货物质押融资一期", text(open, R.id.activity_invest_detail_title));
		assertEquals("货物质押标", text(open, R.id.activity_invest_detail_type));
		assertEquals("按月等额本息", text(open, R.id.activity_invest_detail_repayment));
		// With the one 25000 investment listed in the records test, 25.0% done and 75000 left
		// together mean a 100000 total.
		assertEquals("25.0%", text(open, R.id.activity_invest_detail_progressTips));
		assertEquals("75000元", text(open, R.id.activity_invest_detail_leftMoney));
		assertEquals(View.VISIBLE, open.findViewById(R.id.activity_invest_detail_apply).getVisibility());
		assertEquals("到期还本付息", text(detail(103), R.id.activity_invest_detail_repayment));
		assertEquals(View.VISIBLE, detail(103).findViewById(R.id.activity_invest_detail_applyCompleted).getVisibility());
		assertEquals(View.VISIBLE, detail(105).findViewById(R.id.activity_invest_detail_repaymenting).getVisibility());

		click(open, R.id.activity_invest_detail_apply);
		// Without a login, apply opens LoginActivity instead of the purchase screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
		loginAs(BORROWER, BORROWER_PASSWORD);
		// Logged in as the borrower, the same click ends in a refusal toast instead.
		assertEquals("不能投资自己的项目", toastAfter(() -> click(open, R.id.activity_invest_detail_apply)));
	}

	@Test
	public void descriptionPagesAndAttachments() throws Exception {
		InvestDetailActivity detail = detail(101);
		click(detail, R.id.activity_invest_detail_brownDescript);
		InvestDetailDisplayActivity page = follow(detail, InvestDetailDisplayActivity.class);
		assertEquals("借款描述", text(page, R.id.title_bar_center_text));
		assertEquals("借款人经营钢材贸易五年，回款稳定", text(page, R.id.activity_invest_detail_item_description));
		// This description has no images, so the image area stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.activity_invest_detail_imageContainer).getVisibility());

		click(detail, R.id.activity_invest_detail_baseInfo);
		InvestDetailDisplayActivity base = follow(detail, InvestDetailDisplayActivity.class);
		assertEquals("采购钢材，以库存货物质押", text(base, R.id.activity_invest_detail_item_description));
		LinearLayout images = (LinearLayout) base.findViewById(R.id.activity_invest_detail_imageContainer);
		// Attachments are added after the page opens, so the test waits for all three.
		waitFor(() -> images.getChildCount() == 3);
		assertEquals("审核通过", text(images.getChildAt(0), R.id.item_attachment_textView));
		assertEquals("审核不通过", text(images.getChildAt(2), R.id.item_attachment_textView));
		// Tapping the middle attachment opens a dialog with an image view.
		images.getChildAt(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.item_attachment_image_imageView) != null);
	}

	@Test
	public void investmentRecordsOfAProductNeedALogin() throws Exception {
		InvestDetailActivity detail = detail(101);
		click(detail, R.id.title_bar_right_view);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// After loginAs, the same title-bar click opens the records list.
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		click(detail, R.id.title_bar_right_view);
		InvestListActivity records = follow(detail, InvestListActivity.class);
		waitFor(() -> rows(records, R.id.activity_invest_list_listView) == 1);
		View row = row(records, R.id.activity_invest_list_listView, 0);
		// The investor's account is shown masked: "lisi2016" appears as "li***16".
		assertEquals("投资人: li***16", text(row, R.id.item_invest_list_people));
		assertEquals("25000.00元", text(row, R.id.item_invest_list_money));
	}

	@Test
	public void investChecksTheMoneyAndPayPasswordThenMovesTheMoney() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		InvestDetailActivity detail = detail(101);
		click(detail, R.id.activity_invest_detail_apply);
		InvestOperationActivity invest = follow(detail, InvestOperationActivity.class);
		// 85000.00 is the investor's available balance at the start of each test, since every test
		// gets a fresh server.
		assertEquals("85000.00元", text(invest, R.id.activity_invest_operation_zhkyye));
		// These refusals come without waiting on the server, so the toast is read right after the
		// click; 80000 is over the 75000 still open.
		String[][] refused = { { "", "请输入买入金额" }, { "50", "投资金额不能少于最低投资金额" }, { "80000", "投资金额不能大于剩余可投资金额" } };
		for (String[] money : refused) {
			type(invest, R.id.activity_invest_operation_money, money[0]);
			click(invest, R.id.activity_invest_operation_submit);
			assertEquals(money[1], ShadowToast.getTextOfLatestToast());
		}
		type(invest, R.id.activity_invest_operation_money, "1000.5");
		click(invest, R.id.activity_invest_operation_submit);
		// A wrong pay password closes the dialog, so the submit is clicked again to reopen it.
		assertEquals("支付密码不正确", payAndToast("000000"));
		click(invest, R.id.activity_invest_operation_submit);
		assertEquals("投资成功", payAndToast("123456"));
		assertTrue(invest.isFinishing());
		// server.handle answers as over the socket; 25000 + 1000.5 gives 26000.5 invested, and
		// 85000 − 1000.5 leaves 83999.5.
		assertTrue(server.handle("20009101").contains("\"INVESTMENT_AMOUNT\":26000.5"));
		assertTrue(server.handle("11000" + INVESTOR + "#" + INVESTOR_PASSWORD).contains("\"AVAILABLE_BALANCE\":83999.5"));
		assertTrue(server.handle("30005" + INVESTOR + "#" + INVESTOR_PASSWORD + "#0#1").contains("\"CAPITAL_PAY\":1000.5"));
	}

	@Test
	public void moreThanTheBalanceOffersRechargeWithTheMissingAmount() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		// substring(3) drops the "OK " prefix so the JSON parses into a full FinanceInfo.
		FinanceInfo info = new com.google.gson.Gson().fromJson(server.handle("20009101").substring(3), FinanceInfo.class);
		InvestOperationActivity invest = open(InvestOperationActivity.class, new Intent(RuntimeEnvironment.getApplication(), InvestOperationActivity.class).putExtra("financeInfo", info));
		type(invest, R.id.activity_invest_operation_money, "90000");
		click(invest, R.id.activity_invest_operation_submit);
		confirmAlert();
		BankListActivity banks = follow(invest, BankListActivity.class);
		waitFor(() -> rows(banks, R.id.activity_banklist_listView) == 1);
		row(banks, R.id.activity_banklist_listView, 0).findViewById(R.id.item_banklist_parent).performClick();
		RechargeActivity recharge = follow(banks, RechargeActivity.class);
		// 5000 is the shortfall: 90000 asked for against the 85000 balance.
		assertEquals("5000", text(recharge, R.id.activity_recharge_money));
		assertEquals("该卡单笔限额50000元", text(recharge, R.id.tv_limitMsg));
	}

	@Test
	public void trialProductIsBoughtWithTheAvailableCoupons() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		InvestDetailActivity detail = detail(104);
		click(detail, R.id.activity_invest_detail_apply);
		InvestOperationActivity invest = follow(detail, InvestOperationActivity.class);
		// The trial product fills the amount in itself; the user only submits.
		assertEquals("1000.0", text(invest, R.id.activity_invest_operation_money));
		click(invest, R.id.activity_invest_operation_submit);
		assertEquals("投资成功", payAndToast("123456"));
		String user = server.handle("11000" + INVESTOR + "#" + INVESTOR_PASSWORD);
		assertTrue(user.contains("\"AVAILABLE_COUPONS\":0.0") && user.contains("\"LOCK_COUPONS\":2000.0"));
	}
}
