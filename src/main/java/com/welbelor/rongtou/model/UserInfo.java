package com.welbelor.rongtou.model;

/**
 * 用户信息类
 */
public class UserInfo extends BaseModel {

	/**
	 * Built from JSON by WSDApplication.setUserInfo and held statically there.
	 */
	public int BASE_USER_INFO_ID;// 主键ID Integer

	public String USER_ADDRESS;

	public String PAY_PASSWORD;// String

	/**
	 * Gson maps by exact field name, so BASE_PASWORD must keep this spelling to be filled.
	 */
	public String BASE_PASWORD;// String

	public String BASE_LOGIN_NAME;// 登录用户名 String

	public String BASE_MOBILE_PHONE;// 绑定手机号 String

	public String BASE_EMAIL;// 绑定邮箱 String

	public String BASE_STATUS;

	public String BASE_EMAIL_STATUS;// 绑定邮箱的状态 String

	public String USER_ID_NUMBER;// 身份证号码 String

	public String USER_NAME;// 姓名 String

	public String USER_REGISTER_TIME;// 注册时间 String

	public String USER_GENDER;// 性别 String

	public int USER_ACCOUNT_ID;

	public double ACCOUNT_BALANCE;// 账户余额 Float

	public double AVAILABLE_BALANCE;// 可用余额 Float

	public double COUPONS;

	public double LOCK_BALANCE;// 冻结余额 Float

	public double INVEST_AMOUNT;// 投资总和 Float

	public double TOTAL_ASSETS;

	public int USER_AGE;

	public String BASETYPE;// 用户类型

	public String OTHER_HOUSE;// 住房状况

	public String OTHER_COMPANY;// 公司/学校名称

	public String OTHER_VEHICLE;

	public String OTHER_INVITE_CODE;

	public String OTHER_MARRIAGE;

	public String OTHER_COLLEGES;// 毕业学校

	public String OTHER_MONTH_INCOME;

	public String OTHER_EDUCATION;// 学历编号

	public String OTHER_WORK;// 职业信息

	public String OTHER_QQ_NUMBER;// 绑定QQ号

	public String OTHER_CHILDREN;// 是否有子女

	public String OTHER_COMPANY_PHONE;// 公司/学校电话

	public String OTHER_COMPANY_ADDR;// 公司/学校地址

	public String BASE_INVITE_CODE;

	public double AVAILABLE_COUPONS;

	public double LOCK_COUPONS;
}
