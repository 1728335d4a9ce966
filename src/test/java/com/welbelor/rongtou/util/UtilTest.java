/*
 * Checks helper classes with fixed inputs: amount formatting and phone checks, bank names read
 * from a card-number prefix starting at an offset, DBHelper's session storage across a closed
 * database, and NetworkClient's handling of a refused request, a reconnect and a dropped
 * connection.
 */
package com.welbelor.rongtou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welbelor.rongtou.AppTestBase;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.util.pwdkeybord.StringHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class UtilTest extends AppTestBase {

	@Test
	public void amountsAndPhoneNumbers() {
		// 12500.6 rounds up to "12501" with no decimals, while 0.1f is padded to two decimals as
		// "0.10".
		assertEquals("12501", MathHelper.math0point(12500.6));
		assertEquals("0.10", MathHelper.math2point(0.1f));
		assertTrue(MathHelper.isMobileNO("13912345678"));
		// A number starting with 129 is rejected, and so is one with only ten digits; a null input
		// gives false rather than an exception.
		assertFalse(StringHelper.isPhoneNumber("12912345678"));
		assertFalse(StringHelper.isPhoneNumber("1391234567"));
		assertFalse(MathHelper.isMobileNO(null));
	}

	@Test
	public void bankNameComesFromTheCardPrefixFromTheOffset() {
		assertEquals("招商银行", VerificationBank.getNameOfBank("6225880000000000".toCharArray(), 0));
		// Offset 1 skips the leading space, so the prefix is read from the digits. An unknown
		// prefix gives an empty string, not null.
		assertEquals("中国建设银行", VerificationBank.getNameOfBank(" 6217001234567890".toCharArray(), 1));
		assertEquals("", VerificationBank.getNameOfBank("9999990000000000".toCharArray(), 0));
	}

	@Test
	public void sessionSurvivesARestartUntilLogout() {
		Context context = RuntimeEnvironment.getApplication();
		DBHelper.getInstance(context).saveSessionInfo("lisi2016", "654321");
		DBHelper.getInstance(context).setUserName("lisi2016");
		// Closing the helper and clearing the static sessionInfo forces the next getSessionInfo to
		// read from storage; that read also sets WSDApplication.sessionInfo again.
		DBHelper.getInstance(context).close();
		WSDApplication.sessionInfo = null;
		assertEquals("654321", DBHelper.getInstance(context).getSessionInfo().password);
		assertEquals("lisi2016", WSDApplication.sessionInfo.account);
		// Saving null clears both the stored session and the static one, but the user name saved
		// separately survives.
		DBHelper.getInstance(context).saveSessionInfo(null);
		assertNull(DBHelper.getInstance(context).getSessionInfo());
		assertNull(WSDApplication.sessionInfo);
		assertEquals("lisi2016", DBHelper.getInstance(context).getUserName());
	}

	@Test
	public void clientReconnectsAfterDisconnectAndReportsAFailedConnection() throws Exception {
		NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication());
		Object[] answer = new Object[2];
		NetworkClient.Response response = new NetworkClient.Response() {
			public void onSuccess(Object object) {
				answer[0] = object;
			}

			public void onFail(Object object) {
				answer[1] = object;
			}
		};
		// A request is the five-digit code followed directly by its data; the first call waits for
		// a success answer.
		client.doRequestData("11003" + "13912345678", response);
		waitFor(() -> answer[0] != null);
		client.disconnect();
		// After disconnect the next request reconnects. A refusal reaches onFail with the server's
		// message, and the same text is shown as a toast.
		client.doRequestData("11003" + "abc", response);
		waitFor(() -> answer[1] != null);
		assertEquals("手机号不正确", answer[1]);
		assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
		// A local socket on a free port with a backlog of 1; setting rongtou.port and
		// disconnecting makes the next request connect there.
		ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("rongtou.port", String.valueOf(dropping.getLocalPort()));
		client.disconnect();
		// Clearing the earlier refusal makes the wait below see only the new failure.
		answer[1] = null;
		client.doRequestData("11003" + "13912345678", response);
		// The timeout makes accept fail after 10 seconds instead of blocking forever if the client
		// never connects. Accepting and closing at once drops the connection, which the client
		// reports as a connection failure.
		dropping.setSoTimeout(10000);
		dropping.accept().close();
		dropping.close();
		waitFor(() -> answer[1] != null);
		assertEquals("网络连接失败，请稍后再试", answer[1]);
	}
}
