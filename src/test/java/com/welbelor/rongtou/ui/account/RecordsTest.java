/*
 * Checks the account record screens for two users: an investor opens the investment manager,
 * follows its links to the investment and income records and switches the income tabs, and a
 * borrower opens the repayment records and switches from repaid to unpaid. Each check waits for a
 * list's row count before it reads the first row, so the assertions only run once that list has
 * been filled.
 */
package com.welbelor.rongtou.ui.account;

import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;

import org.junit.Test;

public class RecordsTest extends AppTestBase {

	/**
	 * Reads the field from row 0, so callers first wait for a nonzero row count on the same list.
	 */
	private static String first(android.app.Activity activity, int list, int field) {
		return text(row(activity, list, 0), field);
	}

	@Test
	public void investmentManagerShowsInvestmentsAndIncomeByState() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		InvestmentManagerActivity manager = open(InvestmentManagerActivity.class);
		click(manager, R.id.activity_investment_manager_investRecord);
		InvestmentRecordActivity investments = follow(manager, InvestmentRecordActivity.class);
		waitFor(() -> rows(investments, R.id.activity_investment_record_listView) == 6);
		assertEquals("投资标题: 货物质押融资(还款中)", first(investments, R.id.activity_investment_record_listView, R.id.item_investment_record_title));
		assertEquals("30000元", first(investments, R.id.activity_investment_record_listView, R.id.item_investment_record_money));

		// The income link is clicked on the same manager activity, which stays open after the
		// first link has started the investment records.
		click(manager, R.id.activity_investment_manager_incomeRecord);
		IncomeRecordActivity income = follow(manager, IncomeRecordActivity.class);
		waitFor(() -> rows(income, R.id.activity_income_record_dsListView) == 4);
		assertEquals("待收", first(income, R.id.activity_income_record_dsListView, R.id.item_income_record_status));
		((RadioButton) income.findViewById(R.id.activity_income_record_ys)).setChecked(true);
		waitFor(() -> rows(income, R.id.activity_income_record_ysListView) == 2);
		assertEquals("已收", first(income, R.id.activity_income_record_ysListView, R.id.item_income_record_status));
		((RadioButton) income.findViewById(R.id.activity_income_record_ks)).setChecked(true);
		// The third tab is expected to show an empty list.
		waitFor(() -> rows(income, R.id.activity_income_record_ksListView) == 0);
	}

	@Test
	public void repaymentRecordsShowRepaidAndUnpaid() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		RepaymentActivity repayments = open(RepaymentActivity.class);
		int list = R.id.activity_repayment_listView;
		waitFor(() -> rows(repayments, list) == 2);
		assertEquals("已还", first(repayments, list, R.id.item_repayment_status));
		assertEquals("RZ105-1", first(repayments, list, R.id.item_repayment_title));
		((RadioButton) repayments.findViewById(R.id.activity_repayment_uppayment)).setChecked(true);
		waitFor(() -> rows(repayments, list) == 4);
		assertEquals("未还", first(repayments, list, R.id.item_repayment_status));
	}
}
