/*
 * Drives the login and registration screens through their UI and checks the toast shown at each
 * rejected step, then the screen that follows success. Each test types into fields, clicks
 * buttons, and reads either the toast or the next started activity using the shared helpers from
 * AppTestBase. SMS codes come from `server.codeSentTo`, so a deliberately wrong code can be built
 * that never matches the real one. A successful login is confirmed in three places: the stored
 * session, `WSDApplication.userInfo`, and the account prefilled on a freshly opened login screen.
 */
package com.welbelor.rongtou.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.util.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginRegisterTest extends AppTestBase {

	/**
	 * Polls until the activity has started another one. `peekNextStartedActivity` leaves the
	 * intent queued, so a later `follow` can still read it.
	 */
	private static void waitForNext(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	@Test
	public void loginChecksTheFieldsAndTheServerThenOpensTheMainScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		// Validation runs in field order: an empty account is reported first, then an empty
		// password.
		assertEquals("请填写账号", toastOnClick(login, R.id.activity_login_login));
		type(login, R.id.activity_login_account, INVESTOR);
		assertEquals("请填写密码", toastOnClick(login, R.id.activity_login_login));
		type(login, R.id.activity_login_password, "wrong");
		// The wrong password passes local checks and is refused only after the server replies, so
		// the toast is read with `toastAfter` instead of `toastOnClick`.
		assertEquals("账号或密码错误", toastAfter(() -> click(login, R.id.activity_login_login)));

		type(login, R.id.activity_login_password, INVESTOR_PASSWORD);
		click(login, R.id.activity_login_login);
		waitForNext(login);
		follow(login, MainActivity.class);
		// After success the session stored through DBHelper carries the typed account.
		assertEquals(INVESTOR, DBHelper.getInstance(login).getSessionInfo().account);
		assertEquals("李四", WSDApplication.userInfo.USER_NAME);
		// Opening a new login screen shows the last account already filled in.
		assertEquals(INVESTOR, text(open(LoginActivity.class), R.id.activity_login_account));
	}

	@Test
	public void registerValidatesThePhoneAndCodeThenTheAccount() throws Exception {
		RegisterValidateActivity validate = open(RegisterValidateActivity.class);
		// Each pair is an input and the toast it must produce. The cases are empty, seven digits
		// (too short), and eleven digits that are still refused.
		String[][] phones = { { "", "手机号不能为空" }, { "1381234", "手机号位数不正确" }, { "12345678901", "手机号不正确" } };
		for (String[] phone : phones) {
			type(validate, R.id.activity_register_phone_number, phone[0]);
			assertEquals(phone[1], toastOnClick(validate, R.id.activity_register_phone_getCode));
		}
		type(validate, R.id.activity_register_phone_number, "13712345678");
		assertEquals("验证码正在发送到你的手机上，请注意查看", toastAfter(() -> click(validate, R.id.activity_register_phone_getCode)));
		assertEquals(View.VISIBLE, validate.findViewById(R.id.activity_register_phone_timer).getVisibility());
		// Right after a code is requested, the timer is visible and shows the first countdown
		// value.
		assertEquals("59秒后获取", text(validate, R.id.activity_register_phone_timer));
		// Builds a code guaranteed to differ from the real one. If the server sent "000000",
		// "111111" is typed; otherwise "000000" is typed.
		type(validate, R.id.activity_register_phone_validateCode, "000000".equals(server.codeSentTo("13712345678")) ? "111111" : "000000");
		assertEquals("验证码不正确", toastAfter(() -> click(validate, R.id.activity_register_phone_next)));
		// The correct code is entered next, but the phone is then changed by one digit. This shows
		// the code is only accepted together with the phone it was sent to.
		type(validate, R.id.activity_register_phone_validateCode, server.codeSentTo("13712345678"));
		type(validate, R.id.activity_register_phone_number, "13712345679");
		assertEquals("验证码不正确", toastAfter(() -> click(validate, R.id.activity_register_phone_next)));
		type(validate, R.id.activity_register_phone_number, "13712345678");
		// With the original phone restored, the correct code moves on to the account form.
		click(validate, R.id.activity_register_phone_next);
		waitForNext(validate);
		RegisterActivity register = follow(validate, RegisterActivity.class);

		type(register, R.id.activity_register_name, "wang");
		// "wang" has four characters, below the six-character minimum.
		assertEquals("用户名长度不能少于6位", toastOnClick(register, R.id.activity_register_submit));
		type(register, R.id.activity_register_name, INVESTOR);
		type(register, R.id.activity_register_password, "abcdef");
		type(register, R.id.activity_register_rePassword, "abcdeg");
		assertEquals("密码与验证密码不一致", toastOnClick(register, R.id.activity_register_submit));
		type(register, R.id.activity_register_rePassword, "abcdef");
		// Fields and passwords are valid here; only the unchecked agreement box blocks submission.
		assertEquals("请同意协议或者条款", toastOnClick(register, R.id.activity_register_submit));
		((CheckBox) register.findViewById(R.id.activity_register_checkBox)).setChecked(true);
		// INVESTOR is an existing account, so the server refuses the name.
		assertEquals("用户名已存在", toastAfter(() -> click(register, R.id.activity_register_submit)));
		type(register, R.id.activity_register_name, "wangwu01");
		assertEquals("注册成功，请登录", toastAfter(() -> click(register, R.id.activity_register_submit)));

		// Registration success returns to the login screen, where the new account can log in at
		// once.
		LoginActivity login = follow(register, LoginActivity.class);
		type(login, R.id.activity_login_account, "wangwu01");
		type(login, R.id.activity_login_password, "abcdef");
		click(login, R.id.activity_login_login);
		waitForNext(login);
		follow(login, MainActivity.class);
		// The new user's profile carries the phone number verified at the start of the test.
		assertEquals("13712345678", WSDApplication.userInfo.BASE_MOBILE_PHONE);
	}

	@Test
	public void registerIsRefusedForAPhoneWhoseCodeWasNotChecked() throws Exception {
		// The server is sent a request naming this phone, but no code is ever submitted for it
		// through the validate screen.
		server.handle("1100313712345678");
		// Opens the register form directly with the phone extra, skipping the validate screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", "13712345678");
		RegisterActivity register = open(RegisterActivity.class, intent);
		type(register, R.id.activity_register_name, "wangwu01");
		type(register, R.id.activity_register_password, "abcdef");
		type(register, R.id.activity_register_rePassword, "abcdef");
		((CheckBox) register.findViewById(R.id.activity_register_checkBox)).setChecked(true);
		// A fully valid form is still refused with the wrong-code message, because the phone was
		// never verified.
		assertEquals("验证码不正确", toastAfter(() -> click(register, R.id.activity_register_submit)));
	}
}
