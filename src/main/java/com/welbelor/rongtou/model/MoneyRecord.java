package com.welbelor.rongtou.model;

import java.util.List;

/**
 * 账户资金记录（包括充值提现记录、账单明细、冻结记录）
 */
public class MoneyRecord extends BaseModel {

	/**
	 * Only the set for the requested record kind is filled; the others stay null.
	 */
	public List<RechargeRecord> INOUT_DATA_SET; // 充值提现记录集合

	public List<BillRecord> DETAIL_DATA_SET; // 账单明细集合

	public List<LockRecord> LOCK_DATA_SET; // 冻结金额集合
	
	/**
	 * Non-static inner class: serializing an instance also serializes the enclosing MoneyRecord,
	 * which is Serializable through BaseModel.
	 */
	public class RechargeRecord extends BaseModel {
		public int INOUT_CAPITAL_ID; // 交易流水编号
		public float INOUT_AMOUNT; // 交易金额
		public String INOUT_TIME; // 交易时间
		public String INOUT_TYPE; // 交易类型 I收入 E支出
		public String INOUT_BANK; // 银行ID
		public String INOUT_STATUS; // 交易状态 D等待 Y成功 N失败
		public String INOUT_NUMBER; // 充值/提现编号
		public String EXPLAIN; // 操作说明
		public String INOUT_FLAG; // 操作标谁
		public int USER_ACCOUNT_ID; // 账户编号
		public String AUDITOR; // 审核人
		public String AUDIT_TIME; // 审核时间
		public String AUDIT_REMARK; // 审核备注
		public String BASEUSERINFO_NAME; // 用户名
		public String BANKNAME; // 银行名
		public String BANK_NUMBER; // 卡号
	}

	
	public class BillRecord extends BaseModel {
		public int CAPITAL_DETAILS_ID; // 详目编号
		public float CAPITAL_REVENUE; // 收益金额
		public float CAPITAL_PAY; // 支出金额
		public float CAPITAL_BALANCE; // 账户结余
		public String CAPITAL_RMARK; // 说明
		public String CAPITAL_TIME; // 创建时间
		public int USER_ACCOUNT_ID; // 账户编号
		public String CAPITAL_NUMBER; // 编号
		public String CAPITAL_RELATED_NUMBER; // 关联编号
		public float COUPONS; // 奖励金额
	}

	
	public class LockRecord extends BaseModel {
		public int LOCK_ID; // 冻结编号
		public String LOCK_TYPE; // 冻结类型 M:投标冻结 C:奖励冻结
		public float LOCK_AMOUNT; // 冻结金额
		public int USER_ACCOUNT_ID; // 用户账户编号
		public String LOCK_TIME; // 冻结日期
		public String LOCK_NUMBER; // 冻结编号
		public float LOCK_SUM_AMOUNT; // 冻结总金额
		public String LOCK_STATUS; // 冻结状态 U:解冻 L:冻结
	}
	
}
