/*
 * Exercises the money screens: balances, recharge with an SMS code, withdrawal to a chosen card,
 * and the four record tabs. `check` types one value and returns the toast of a click. `smsDialog`
 * and `submitCode` are package-level so BankCardTest reuses them for its bind flow. Server state
 * is prepared with raw requests where the UI path is not under test, and results are confirmed by
 * querying the server again.
 */
package com.welbelor.rongtou.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.ui.account.addBankCard.AddBankCardActivity;
import com.welbelor.rongtou.ui.account.addBankCard.InputSMSCodeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MoneyTest extends AppTestBase {

	/**
	 * Used for checks that fail locally, where the toast appears during the click itself.
	 */
	private static String check(Activity activity, int field, String value, int button) {
		type(activity, field, value);
		return toastOnClick(activity, button);
	}

	static InputSMSCodeDialog smsDialog(android.support.v4.app.FragmentActivity activity) throws Exception {
		// A one-element array lets the lambda store the dialog it finds, since a local captured by
		// a lambda cannot be reassigned.
		InputSMSCodeDialog[] dialog = new InputSMSCodeDialog[1];
		waitFor(() -> {
			// The fragment list is treated as empty when `getFragments` returns null. If several
			// SMS dialogs are present, the last one in the list is kept.
			for (Object fragment : activity.getSupportFragmentManager().getFragments() == null ? java.util.Collections.emptyList()
					: activity.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof InputSMSCodeDialog) dialog[0] = (InputSMSCodeDialog) fragment;
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}

	static String submitCode(InputSMSCodeDialog dialog, String code) throws Exception {
		((android.widget.TextView) dialog.getView().findViewById(R.id.mGridPasswordView)).setText(code);
		return toastAfter(() -> dialog.getView().findViewById(R.id.btn_submit).performClick());
	}

	@Test
	public void moneyScreenShowsBalancesAndLeadsToRechargeAndCash() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		MoneyActivity money = open(MoneyActivity.class);
		// The balances load asynchronously; an empty total means the data has not arrived yet.
		waitFor(() -> !text(money, R.id.activity_money_totalMoney).isEmpty());
		assertEquals("270000.00元", text(money, R.id.activity_money_totalMoney));
		assertEquals("85000.00元", text(money, R.id.activity_money_kyzj));
		assertEquals("1000.00元", text(money, R.id.activity_money_sdtyj));
		click(money, R.id.activity_money_rechargeView);
		waitFor(() -> shadowOf(money).peekNextStartedActivity() != null);
		// Recharge passes the bound card as a serializable extra. Its limit of 50000 matches the
		// single-transaction maximum checked later.
		BankInfo card = (BankInfo) shadowOf(money).getNextStartedActivity().getSerializableExtra("bankInfo");
		assertEquals("BF0001", card.BANK_BAOFOOBID);
		assertEquals(50000, card.bankLimit);
		click(money, R.id.activity_money_cashView);
		Intent cash = shadowOf(money).getNextStartedActivity();
		assertEquals(BankListActivity.class.getName(), cash.getComponent().getClassName());
		// The cash entry opens the bank list in cash mode so picking a card leads to withdrawal.
		assertEquals("cash", cash.getStringExtra("operationType"));

		// Switching to BORROWER, who has no card, while the same screen stays open makes recharge
		// send the user to add a card instead.
		loginAs(BORROWER, BORROWER_PASSWORD);
		assertEquals("银行卡不存在, 请先绑定银行卡", toastAfter(() -> click(money, R.id.activity_money_rechargeView)));
		assertEquals(AddBankCardActivity.class.getName(), shadowOf(money).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rechargeChecksTheAmountAndTheSmsCodeThenCreditsTheBalance() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		MoneyActivity money = open(MoneyActivity.class);
		click(money, R.id.activity_money_rechargeView);
		waitFor(() -> shadowOf(money).peekNextStartedActivity() != null);
		RechargeActivity recharge = follow(money, RechargeActivity.class);
		assertEquals("尾号0123  储蓄卡", text(recharge, R.id.activity_recharge_subTitle));
		int field = R.id.activity_recharge_money, button = R.id.activity_recharge_recharge;
		assertEquals("请输入转入金额", check(recharge, field, "", button));
		// Bounds are checked locally: 0 is below the 1 yuan minimum and 60000 is above the 50000
		// limit.
		assertEquals("单次交易额不能小于1元", check(recharge, field, "0", button));
		assertEquals("单次交易额不能大于50000元", check(recharge, field, "60000", button));
		check(recharge, field, "2000", button);
		InputSMSCodeDialog dialog = smsDialog(recharge);
		((android.widget.TextView) dialog.getView().findViewById(R.id.mGridPasswordView)).setText("123");
		dialog.getView().findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入完整的验证码", ShadowToast.getTextOfLatestToast());
		String code = server.codeSentTo("13900139000");
		// Builds a code guaranteed to be wrong: "111111" when the real code is "000000", otherwise
		// "000000".
		assertEquals("充值失败", submitCode(dialog, code.equals("000000") ? "111111" : "000000"));
		assertEquals("充值成功", submitCode(dialog, code));
		assertTrue(recharge.isFinishing());
		// The available balance rises from 85000 to 87000 after the 2000 recharge.
		assertTrue(server.handle("11000" + INVESTOR + "#" + INVESTOR_PASSWORD).contains("\"AVAILABLE_BALANCE\":87000.0"));
	}

	@Test
	public void withdrawToAChosenCardAndEveryRecordTabShowsTheOperations() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		String session = INVESTOR + "#" + INVESTOR_PASSWORD + "#";
		String order = server.handle("50003" + session + "DX#2000#BF0001");
		// Pulls the `trans_id` value out of the reply with a regex; if the pattern does not match,
		// `replaceAll` returns the reply unchanged.
		String transId = order.replaceAll(".*\"trans_id\":\"(\\w+)\".*", "$1");
		// Completes the 2000 recharge with the SMS code and transaction id, so the recharge record
		// tab has an approved entry.
		server.handle("50003" + session + "CZ#2000#BF0001#" + server.codeSentTo("13900139000") + "#BN" + transId + "#" + transId);

		BankListActivity banks = open(BankListActivity.class, new Intent().putExtra("operationType", "cash"));
		waitFor(() -> rows(banks, R.id.activity_banklist_listView) == 1);
		row(banks, R.id.activity_banklist_listView, 0).findViewById(R.id.item_banklist_parent).performClick();
		CashActivity cash = follow(banks, CashActivity.class);
		assertEquals("中国工商银行", text(cash, R.id.activity_recharge_title));
		int field = R.id.activity_recharge_money, button = R.id.activity_recharge_recharge;
		assertEquals("请输入提现金额", check(cash, field, "", button));
		assertEquals("单次提现金额不能小于1元", check(cash, field, "0", button));
		// 90000 exceeds the 87000 available after the recharge.
		assertEquals("提现金额不能大于账户可用余额", check(cash, field, "90000", button));
		type(cash, field, "3000");
		assertEquals("提现申请成功", toastAfter(() -> click(cash, button)));
		assertTrue(cash.isFinishing());

		MoneyRecordActivity records = open(MoneyRecordActivity.class);
		int[] tabs = { R.id.activity_money_record_recharge, R.id.activity_money_record_cash, R.id.activity_money_record_bill, R.id.activity_money_record_frozen };
		int[] lists = { R.id.activity_money_record_rechargeListView, R.id.activity_money_record_cashListView, R.id.activity_money_record_billListView,
				R.id.activity_money_record_frozenListView };
		int[][] fields = { { R.id.item_money_record_recharge_money, R.id.item_money_record_recharge_status },
				{ R.id.item_money_record_cash_money, R.id.item_money_record_cash_status }, { R.id.item_money_record_bill_out, R.id.item_money_record_bill_tag },
				{ R.id.item_money_record_lock_lockAndUnlock, R.id.item_money_record_lock_type } };
		// Expected first-row values per tab: the 2000 recharge approved, the 3000 withdrawal
		// unreviewed, and the same 3000 shown as a frozen bill and as a withdrawal lock.
		String[][] expected = { { "2000.00元", "审核通过" }, { "3000.00元", "未审核" }, { "3000.00元", "提现冻结" }, { "3000.00元", "提现" } };
		// The tabs are visited from last to first, and each tab's list must become visible with at
		// least one row.
		for (int i = 3; i >= 0; i--) {
			((RadioButton) records.findViewById(tabs[i])).setChecked(true);
			int list = lists[i];
			waitFor(() -> rows(records, list) > 0);
			assertEquals(View.VISIBLE, records.findViewById(list).getVisibility());
			View row = row(records, list, 0);
			assertEquals(expected[i][0], text(row, fields[i][0]));
			assertEquals(expected[i][1], text(row, fields[i][1]));
		}
	}
}
