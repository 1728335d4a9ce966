package com.welbelor.rongtou.model;

/**
 * 宝付充值订单类
 */
public class RechargeModel extends BaseModel {

	/**
	 * Lowercase and uppercase names mixed; Gson matches them exactly.
	 */
	public String trans_id;// 平台订单id

	public String INOUT_NUMBER;// 充值订单编号

	public int INOUT_CAPITAL_ID;// 交易流水编号

	public String business_no;// 宝付商户号
}
