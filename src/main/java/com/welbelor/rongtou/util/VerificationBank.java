package com.welbelor.rongtou.util;

/**
 * 根据银行卡号的前几位 (BIN) 判断发卡银行, for the banks of R.array.bankName.
 */
public class VerificationBank {

	/**
	 * Card number prefixes and the bank each belongs to; names as in R.array.bankName.
	 */
	private static final String[][] BINS = {
			{ "622202", "中国工商银行" }, { "622208", "中国工商银行" }, { "621226", "中国工商银行" }, { "621558", "中国工商银行" },
			{ "622848", "中国农业银行" }, { "622845", "中国农业银行" }, { "622827", "中国农业银行" },
			{ "621700", "中国建设银行" }, { "622700", "中国建设银行" }, { "436742", "中国建设银行" },
			{ "621661", "中国银行" }, { "621785", "中国银行" }, { "456351", "中国银行" },
			{ "622262", "交通银行" }, { "622260", "交通银行" },
			{ "622588", "招商银行" }, { "621483", "招商银行" }, { "622575", "招商银行" },
			{ "622908", "兴业银行" }, { "622909", "兴业银行" },
			{ "621799", "中国邮政储蓄银行" }, { "622188", "中国邮政储蓄银行" },
			{ "622690", "中信银行" }, { "622696", "中信银行" },
			{ "622655", "中国光大银行" }, { "622660", "中国光大银行" } };

	/**
	 * @return the bank's name, or "" when no prefix matches
	 */
	public static String getNameOfBank(char[] cardNumber, int offset) {
		String number = new String(cardNumber, offset, cardNumber.length - offset);
		for (String[] bin : BINS) {
			if (number.startsWith(bin[0])) {
				return bin[1];
			}
		}
		return "";
	}
}
