package com.welbelor.rongtou.util;

import com.welbelor.rongtou.util.pwdkeybord.StringHelper;

import java.util.Locale;

/**
 * Amount texts and the mobile number check.
 */
public class MathHelper {

	/**
	 * 金额取整, e.g. 12500.6 gives "12501"
	 */
	public static String math0point(double value) {
		return String.format(Locale.US, "%.0f", value);
	}

	/**
	 * 金额保留两位小数, e.g. 12.5 gives "12.50"
	 */
	public static String math2point(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	public static boolean isMobileNO(String mobile) {
		return StringHelper.isPhoneNumber(mobile);
	}
}
