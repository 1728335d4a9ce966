package com.welbelor.rongtou.model;

import java.util.List;

/**
 * 银行卡信息类
 */
public class BankInfo extends BaseModel {

	public String USER_INFO_ID;// 用户编号 String

	public String BANK_CARD_ID;// 银行信息绑定编号 Integer

	public String BANK_CODE;// 银行标识符（已转换过的） String

	public String BANK_CARD_NUMBER;// 银行卡号 String

	public String BANK_NAME;// 银行名称 String

	public String BANK_ACCOUNT_NAME;// 银行账户名 String

	public String BANK_OPEN_ACCOUNT;

	public String BANK_BIND_STATUS;// 绑定是否成功标识，初始值为N，绑定后为Y String

	public String BANK_BAOFOOBID;// 宝付传输过来的id String

	public String BANK_BIND_TIME;

	public String bankIcon;// 银行图标地址

	public boolean isSelected = false;// 是否为选中状态

	public int bankLimit;
	
	/**
	 * Same class serves as one card and, here, as the wrapper for the list.
	 */
	public List<BankInfo> BANK_CARD_DATA_SET;

}
