/*
 * Covers the bank card screens: listing and unbinding, binding through the channel form with an
 * SMS code, binding by hand, and editing a bound card. `cards` queries the server directly with an
 * account's credentials, so a test can check what was saved without going through the UI. Replies
 * are parsed by dropping their first three characters and reading the rest as JSON into
 * `BankInfo`. The SMS dialog helpers are shared from MoneyTest.
 */
package com.welbelor.rongtou.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.ui.account.addBankCard.AddBankCardActivity;
import com.welbelor.rongtou.ui.account.addBankCard.InputSMSCodeDialog;
import com.welbelor.rongtou.ui.account.addBankCard.ShowImageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BankCardTest extends AppTestBase {

	private String cards(String account, String password) {
		// Builds a raw `#`-separated request from the account and password and returns the
		// server's reply text unchanged.
		return server.handle("11010" + account + "#" + password + "#1#100");
	}

	@Test
	public void bankListShowsBoundCardsAndUnbindsOnLongPress() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		BankListActivity banks = open(BankListActivity.class);
		int list = R.id.activity_banklist_listView;
		waitFor(() -> rows(banks, list) == 1);
		View row = row(banks, list, 0);
		// The list shows only the last four digits of the card behind a mask.
		assertEquals("****0123", text(row, R.id.item_banklist_number));
		// The add button stays hidden while a card is bound; it is checked again after the list
		// empties.
		assertEquals(View.GONE, banks.findViewById(R.id.title_bar_right_view).getVisibility());

		row.findViewById(R.id.item_banklist_parent).performLongClick();
		// Picks the first item of the long-press menu, which opens a confirmation dialog naming
		// the full card number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("6222021234567890123"));
		assertEquals("解除绑定银行卡成功", toastAfter(AppTestBase::confirmAlert));
		waitFor(() -> rows(banks, list) == 0);
		assertEquals(View.VISIBLE, banks.findViewById(R.id.title_bar_right_view).getVisibility());
		click(banks, R.id.title_bar_right_view);
		assertEquals(AddBankCardActivity.class.getName(), shadowOf(banks).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindThroughTheChannelChecksTheFormAndTheSmsCode() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		AddBankCardActivity add = open(AddBankCardActivity.class);
		// An empty form is rejected before any field-level check.
		click(add, R.id.btn_ok);
		assertEquals("请填写完整银行卡信息", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_bankCardId, "6228481234567890123");
		type(add, R.id.edt_userName, "李四");
		// A seven-digit phone is entered on purpose, so the later submit fails on the phone
		// format.
		type(add, R.id.edt_bankPhone, "1380013");
		click(add, R.id.edt_bankName);
		// Picks the second bank in the chooser, which fills the bank name field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("中国农业银行", text(add, R.id.edt_bankName));
		click(add, R.id.tv_limitTab);
		// Tapping the limit label shows an image dialog as the activity's first fragment.
		waitFor(() -> add.getSupportFragmentManager().getFragments().get(0) instanceof ShowImageDialog);
		type(add, R.id.edt_bankBranchName, "上海分行");
		type(add, R.id.province, "上海");
		type(add, R.id.city, "上海");
		click(add, R.id.btn_ok);
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edt_bankPhone, "13800138000");
		// The holder name has to match the verified identity. BORROWER is verified as a different
		// name, so the first attempt fails.
		assertEquals("持卡人姓名与实名认证姓名不一致", toastAfter(() -> click(add, R.id.btn_ok)));
		type(add, R.id.edt_userName, "张三");
		click(add, R.id.btn_ok);
		InputSMSCodeDialog dialog = MoneyTest.smsDialog(add);
		String code = server.codeSentTo("13800138000");
		// Builds a code that cannot equal the real one, as in the registration tests, so the first
		// submit is always refused.
		assertEquals("验证码不正确", MoneyTest.submitCode(dialog, code.equals("000000") ? "111111" : "000000"));
		assertEquals("绑定成功", MoneyTest.submitCode(dialog, code));
		assertTrue(add.isFinishing());
		// The server's own card list confirms the bind status and branch were stored.
		BankInfo bound = new Gson().fromJson(cards(BORROWER, BORROWER_PASSWORD).substring(3), BankInfo.class).BANK_CARD_DATA_SET.get(0);
		assertEquals("1", bound.BANK_BIND_STATUS);
		assertEquals("上海分行", bound.BANK_OPEN_ACCOUNT);
	}

	@Test
	public void bindByHandFillsTheBankAndChecksTheHolder() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		AddBankActivity add = open(AddBankActivity.class);
		// An empty card number is rejected before the second step appears.
		click(add, R.id.activity_add_bank_bindingNext);
		assertEquals("银行卡号不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.activity_add_bank_bindingNumber, "6222021234567890999");
		click(add, R.id.activity_add_bank_bindingNext);
		// Only a card number is typed, yet the next step appears with the bank name already filled
		// from it.
		assertEquals(View.VISIBLE, add.findViewById(R.id.activity_add_bank_submitView).getVisibility());
		assertEquals("中国工商银行", text(add, R.id.activity_add_bank_submitBankName));
		type(add, R.id.activity_add_bank_submitBranchName, "浦东支行");
		type(add, R.id.activity_add_bank_submitPersion, "李四");
		click(add, R.id.activity_add_bank_submitComplete);
		assertEquals("绑定银行卡的姓名与账户认证姓名不一致", ShadowToast.getTextOfLatestToast());
		type(add, R.id.activity_add_bank_submitPersion, "张三");
		assertEquals("成功绑定银行卡", toastAfter(() -> click(add, R.id.activity_add_bank_submitComplete)));
		BankListActivity banks = open(BankListActivity.class);
		waitFor(() -> rows(banks, R.id.activity_banklist_listView) == 1);
		// The new card appears in the bank list with the branch typed by hand.
		assertEquals("浦东支行", text(row(banks, R.id.activity_banklist_listView, 0), R.id.item_banklist_chunck));
	}

	@Test
	public void editACardSavesItsNewDetails() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		// Reads the first bound card from the server and passes it to the edit screen as a
		// serializable extra.
		BankInfo card = new Gson().fromJson(cards(INVESTOR, INVESTOR_PASSWORD).substring(3), BankInfo.class).BANK_CARD_DATA_SET.get(0);
		UpdateBankActivity update = open(UpdateBankActivity.class, new Intent().putExtra("bankInfo", card));
		assertEquals("杭州西湖支行", text(update, R.id.activity_add_bank_branchName));
		type(update, R.id.activity_add_bank_persion, "张三");
		click(update, R.id.activity_add_bank_submit);
		assertEquals("银行卡的姓名与账户认证姓名不一致", ShadowToast.getTextOfLatestToast());
		type(update, R.id.activity_add_bank_persion, "李四");
		type(update, R.id.activity_add_bank_branchName, "杭州滨江支行");
		assertEquals("成功修改绑定银行卡信息", toastAfter(() -> click(update, R.id.activity_add_bank_submit)));
		// The changed branch is checked against the server's stored JSON, not the screen.
		assertTrue(cards(INVESTOR, INVESTOR_PASSWORD).contains("\"BANK_OPEN_ACCOUNT\":\"杭州滨江支行\""));
	}
}
