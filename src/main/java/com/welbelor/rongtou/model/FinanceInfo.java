package com.welbelor.rongtou.model;

import java.util.List;

/**
 * One class covers loan, investment, profit and repayment rows; fields the response lacks keep 0
 * or null. Gson maps by exact field name, so renaming any field stops it being filled.
 */
public class FinanceInfo extends BaseModel {

	/**
	 * 标编号
	 */
	public int FINANCING_ID;

	/**
	 * 年化利率
	 */
	public double ANNUAL_INTEREST_RATE;

	/**
	 * 标的编号
	 */
	public String FINANCING_NUMBER;

	/**
	 * 投资编号
	 */
	public String INVESTMENT_NUMBER;

	public String RECOMMEND;

	/**
	 * 投资金额
	 */
	public double INVESTMENT_AMOUNT;

	/**
	 * 状态 1:已投标 2 : 退还
	 */

	public String INVESTMENT_STATUS;

	/**
	 * 借款标题
	 */
	public String FINANCING_TITLE;

	/**
	 * 投资时间(匹配时间)
	 */
	public String INVESTMENT_TIME;

	/**
	 * 借款人真实姓名
	 */
	public String BASE_LOGIN_NAME;

	/**
	 * Each list is filled only by the response of its own kind, and may be null otherwise.
	 */
	public List<FinanceInfo> FINANCING_DATA_SET;

	/**
	 * Mixed case kept as is; the exact name is what Gson matches.
	 */
	public List<FinanceInfo> Investment_Date_Set;

	public List<FinanceInfo> PROFIT_DATA_SET;

	public List<FinanceInfo> REPAYMENT_DATA_SET;

	/**
	 * 收益编号
	 */
	public String PROFIT_NUMBER;

	/**
	 * 借款安全
	 */
	public String FINANCING_SAFE;

	/**
	 * 期限
	 */
	public String FINANCING_DEADLINE;

	/**
	 * 借款金额 元
	 */
	public double FINANCING_AMOUNT;

	/**
	 * 已投金额 元
	 */
	public double INVESTMENT_COUNT;

	/**
	 * 剩余时间 单位：秒
	 */
	public int LOAN_DAYS;

	/**
	 * 状态： 待审(W)，审核中(U)，未通过(D)，未满额(I)，已满额(L)，复投中(R)，还款中(P) ，已完成(N)，退款(B)，废标(T)
	 * 
	 */
	public String STATE;

	/**
	 * 借款状态
	 */
	public String FINANCING_STATE;

	/**
	 * 借款用户信息表
	 */
	public int BASE_USER_INFO_ID;

	/**
	 * 最小投标金额
	 */
	public double MINMONEY;

	/**
	 * 复投时间
	 */
	public String REPEAT_LOAN_TIME;

	/**
	 * 借款类型
	 */
	public String FINANCING_TYPE;

	/**
	 * 借款用途
	 */
	public String FINANCING_USE;

	/**
	 * 还款方式
	 */
	public String REPAYMENT_METHOD;

	/**
	 * 还款金额
	 */
	public double REPAYMENT_AMOUNT;

	/**
	 * 还款时间（上半月或下半月）
	 */
	public String REPAYMENT_DATE;

	/**
	 * 实际还款日期
	 */
	public String REAL_REPAYMENT_DATE;

	/**
	 * 还款编号
	 */
	public String REPAYMENT_NUMBER;

	/**
	 * 还款利息
	 */
	public double REPAYMENT_INTEREST;

	/**
	 * 还款本金
	 */
	public double REPAYMENT_PRINCIPAL;

	/**
	 * 还款金额
	 */
	public double REPAYMENT_MONEY;

	/**
	 * 已还金额
	 */
	public double REPAYMENTED_MONEY;

	/**
	 * 应还金额
	 */
	public double REPAY_MONEY;

	/**
	 * 还款信息编号
	 */
	public int REPAYMENT_ID;

	/**
	 * 借款时间
	 */
	public String FINANCING_TIME;

	/**
	 * 借款说明
	 */
	public String FINANCING_MESG;

	/**
	 * 借款时间
	 */
	public String FINANCING_LOAN_TIME;

	/**
	 * 投资信息编号
	 */
	public int INVESTMENT_ID;

	/**
	 * 收益编号
	 */
	public int TRADE_PROFIT_ID;

	/**
	 * 交易投资编号
	 */
	public int TRADE_INVESTMENT_ID;

}
