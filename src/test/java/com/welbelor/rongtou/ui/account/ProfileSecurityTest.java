/*
 * Tests the profile editing screen, the security overview, and the login and pay password flows.
 * `submit` fills the three password fields of whichever reset screen it gets and returns the toast
 * from clicking the given button. A new BORROWER has no pay password, so the same screen first
 * sets one without an old password and then resets it with the old one. Password changes are
 * confirmed against the server as well as on screen.
 */
package com.welbelor.rongtou.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileSecurityTest extends AppTestBase {

	private static String submit(Activity activity, int button, String... fields) throws Exception {
		// Field ids default to the pay-password screen and switch to the login-password ids when
		// the activity is ResetLoginPasswordActivity.
		int[] ids = { R.id.activity_reset_paypassword_oldPassword, R.id.activity_reset_paypassword_newPassword, R.id.activity_reset_paypassword_newPasswordAgain };
		if (activity instanceof ResetLoginPasswordActivity) {
			ids = new int[] { R.id.activity_reset_loginpassword_oldPassword, R.id.activity_reset_loginpassword_newPassword,
					R.id.activity_reset_loginpassword_newPasswordAgain };
		}
		// `fields` needs at least three values; fewer would throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) type(activity, ids[i], fields[i]);
		return toastAfter(() -> click(activity, button));
	}

	@Test
	public void userInfoIsEditedSavedAndReloaded() throws Exception {
		UserInfoActivity loggedOut = open(UserInfoActivity.class);
		click(loggedOut, R.id.title_bar_right_view);
		// Logged out, the first click prepares and the second asks the user to log in again.
		assertEquals("请重新登录", toastOnClick(loggedOut, R.id.title_bar_right_view));
		// A stored session without `loginAs` still gives the same re-login message.
		DBHelper.getInstance(loggedOut).saveSessionInfo(new SessionInfo(INVESTOR, INVESTOR_PASSWORD));
		click(loggedOut, R.id.title_bar_right_view);
		assertEquals("请重新登录", toastOnClick(loggedOut, R.id.title_bar_right_view));

		loginAs(INVESTOR, INVESTOR_PASSWORD);
		AccountManagerActivity account = open(AccountManagerActivity.class);
		click(account, R.id.activity_account_manager_info);
		UserInfoActivity info = follow(account, UserInfoActivity.class);
		assertEquals("李四", text(info, R.id.activity_user_info_name));
		assertEquals("本科", text(info, R.id.activity_user_info_education));
		click(info, R.id.title_bar_right_view);
		// Entering edit mode turns the right button into save and enables the fields.
		assertEquals("保存", text(info, R.id.title_bar_right_view));
		assertTrue(info.findViewById(R.id.activity_user_info_age).isEnabled());
		type(info, R.id.activity_user_info_age, "37");
		type(info, R.id.activity_user_info_school, "清华大学");
		click(info, R.id.activity_user_info_earn);
		// Picks the third income option, which is later read back as "10000".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("保存成功, 正在更新用户资料...", toastAfter(() -> click(info, R.id.title_bar_right_view)));
		// Saving reloads the user profile asynchronously; the test waits until the new age arrives
		// before checking the other fields.
		waitFor(() -> WSDApplication.userInfo.USER_AGE == 37);
		assertEquals("清华大学", WSDApplication.userInfo.OTHER_COLLEGES);
		assertEquals("10000", WSDApplication.userInfo.OTHER_MONTH_INCOME);
		assertEquals("女", WSDApplication.userInfo.USER_GENDER);
	}

	@Test
	public void securityPageAndLoginPasswordReset() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		SecurityActivity security = open(SecurityActivity.class);
		assertEquals("已设置", text(security, R.id.activity_security_payPassword));
		assertEquals("已绑定", text(security, R.id.activity_security_identify));
		click(security, R.id.activity_security_bankList);
		assertEquals(BankListActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
		click(security, R.id.activity_security_resetLoginPassword);
		ResetLoginPasswordActivity reset = follow(security, ResetLoginPasswordActivity.class);
		int button = R.id.activity_reset_loginpassword_submit;
		// Checks run in this order: empty fields, wrong old password, mismatched confirmation,
		// then length; each case fails only the next rule.
		assertEquals("请输入密码", submit(reset, button, "", "", ""));
		assertEquals("旧密码不正确", submit(reset, button, "111111", "abcdefg", "abcdefg"));
		assertEquals("新密码确认不正确", submit(reset, button, INVESTOR_PASSWORD, "abcdefg", "abcdefh"));
		assertEquals("密码长度不能少于6位", submit(reset, button, INVESTOR_PASSWORD, "abc", "abc"));
		assertEquals("登录密码修改成功", submit(reset, button, INVESTOR_PASSWORD, "abcdefg", "abcdefg"));
		// The locally stored session is updated to the new password.
		assertEquals("abcdefg", DBHelper.getInstance(reset).getSessionInfo().password);
		// Logging in with the new password on the server succeeds, so the change was stored there
		// too.
		assertTrue(server.handle("11001" + INVESTOR + "#abcdefg").startsWith("OK"));
	}

	@Test
	public void payPasswordIsSetWithoutAnOldOneThenResetWithIt() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		SecurityActivity security = open(SecurityActivity.class);
		// BORROWER has no pay password, so the page reports it as not set and the screen opens in
		// set mode.
		assertEquals("未设置", text(security, R.id.activity_security_payPassword));
		click(security, R.id.activity_security_payPasswordView);
		ResetPayPasswordActivity set = follow(security, ResetPayPasswordActivity.class);
		assertEquals("设置支付密码", text(set, R.id.title_bar_center_text));
		int button = R.id.activity_reset_paypassword_submit;
		// With no old password required, the confirmation mismatch is the first rule to fail.
		assertEquals("新密码确认不正确", submit(set, button, "", "112233", "112234"));
		// "12345" has five digits, which breaks the six-digit rule.
		assertEquals("支付密码必须为6位数字", submit(set, button, "", "12345", "12345"));
		assertEquals("支付密码修改成功", submit(set, button, "", "112233", "112233"));

		click(security, R.id.activity_security_payPasswordView);
		ResetPayPasswordActivity reset = follow(security, ResetPayPasswordActivity.class);
		assertEquals("重置支付密码", text(reset, R.id.title_bar_center_text));
		// Once a pay password exists, the screen shows the old-password field and requires it.
		assertEquals(View.VISIBLE, reset.findViewById(R.id.activity_reset_paypassword_oldView).getVisibility());
		assertEquals("请输入密码", submit(reset, button, "", "445566", "445566"));
		assertEquals("旧支付密码不正确", submit(reset, button, "000000", "445566", "445566"));
		assertEquals("支付密码修改成功", submit(reset, button, "112233", "445566", "445566"));
		// The server accepts the new pay password for BORROWER.
		assertTrue(server.handle("11012" + BORROWER + "#" + BORROWER_PASSWORD + "#445566").startsWith("OK"));
	}

	@Test
	public void payPasswordReportedAsTheTextNullIsSetWithoutAnOldOne() throws Exception {
		loginAs(BORROWER, BORROWER_PASSWORD);
		// A pay password equal to the text "null" is treated like no pay password, so the screen
		// again opens in set mode.
		WSDApplication.userInfo.PAY_PASSWORD = "null";
		ResetPayPasswordActivity set = open(ResetPayPasswordActivity.class);
		assertEquals("设置支付密码", text(set, R.id.title_bar_center_text));
		assertEquals("支付密码修改成功", submit(set, R.id.activity_reset_paypassword_submit, "", "112233", "112233"));
	}

	@Test
	public void payPasswordResetStartsWithAPhoneCode() throws Exception {
		loginAs(INVESTOR, INVESTOR_PASSWORD);
		ResetPayPasswordValidateActivity validate = open(ResetPayPasswordValidateActivity.class);
		// The phone validation screen is reused, with its own title.
		assertEquals("绑定支付密码", text(validate, R.id.title_bar_center_text));
		type(validate, R.id.activity_register_phone_number, "1390013");
		click(validate, R.id.activity_register_phone_getCode);
		assertEquals("手机号位数不正确", ShadowToast.getTextOfLatestToast());
		type(validate, R.id.activity_register_phone_number, "13900139000");
		toastAfter(() -> click(validate, R.id.activity_register_phone_getCode));
		// Builds a wrong code as in registration: "111111" if the sent code is "000000", otherwise
		// "000000".
		type(validate, R.id.activity_register_phone_validateCode, "000000".equals(server.codeSentTo("13900139000")) ? "111111" : "000000");
		assertEquals("验证码不正确", toastAfter(() -> click(validate, R.id.activity_register_phone_next)));
		type(validate, R.id.activity_register_phone_validateCode, server.codeSentTo("13900139000"));
		click(validate, R.id.activity_register_phone_next);
		// A correct code finishes the validation screen and opens the pay password reset screen.
		waitFor(validate::isFinishing);
		assertEquals("重置支付密码", text(follow(validate, ResetPayPasswordActivity.class), R.id.title_bar_center_text));
	}
}
