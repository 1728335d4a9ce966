/*
 * Checks mainland mobile numbers by whole-string regex; null, spaces or any length other than
 * eleven fail.
 */
package com.welbelor.rongtou.util.pwdkeybord;

import java.util.regex.Pattern;

public class StringHelper {

	/**
	 * 中国大陆手机号: 11 digits, starting 13 to 19
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
