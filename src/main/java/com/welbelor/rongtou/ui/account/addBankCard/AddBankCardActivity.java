/*
 * Collects a user's bank card details, sends them to the server and completes the binding with an
 * SMS code over two requests. onEventClick reads and checks the seven inputs into fields, and
 * submitInfo then sends the first request. A reply starting with "WSDBANK" is kept in orderId and
 * opens InputSMSCodeDialog. The code entered there goes to submitInfoAgain, which resends the same
 * field values together with the code and orderId.
 */
package com.welbelor.rongtou.ui.account.addBankCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

/**
 *添加银行卡
 */
public class AddBankCardActivity extends BaseActivity {
	private EditText edt_bankCardId, edt_userName, edt_bankPhone, edt_bankBranchName, edt_province, edt_city;
	private TextView edt_bankName;
	private Button btn_ok;
	private TextView tv_limitTab;

	/**
	 * Trimmed copies of the inputs, reassigned on each confirm click and read by both requests, so
	 * the second request sends what was captured at the last confirm click rather than the live
	 * views.
	 */
	private String bankCardId, userName, bankPhone, bankName, bankBranchName, province, city;
	/**
	 * Bank names loaded in onCreate; the picker shows them and writes the chosen entry into
	 * edt_bankName.
	 */
	CharSequence[] items;
	/**
	 * Held in a field so the picker's item listener can dismiss the dialog it belongs to.
	 */
	AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbankcard);

		//获取所有的控件
		edt_bankCardId = (EditText) findViewById(R.id.edt_bankCardId);
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_bankPhone = (EditText) findViewById(R.id.edt_bankPhone);
		edt_bankName = (TextView) findViewById(R.id.edt_bankName);
		edt_bankBranchName = (EditText) findViewById(R.id.edt_bankBranchName);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		tv_limitTab = (TextView) findViewById(R.id.tv_limitTab);

		btn_ok.setOnClickListener(this);
		tv_limitTab.setOnClickListener(this);
		edt_bankName.setOnClickListener(this);

		//获取城市省信息
		edt_province = (EditText) findViewById(R.id.province);
		edt_city = (EditText) findViewById(R.id.city);
		//获取银行列表
		items = getResources().getStringArray(R.array.bankName);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("添加银行卡");
	}

	@Override
	protected void onEventClick(View view) {
		super.onEventClick(view);
		if (view.getId() == R.id.btn_ok) {
			bankCardId = edt_bankCardId.getText().toString().trim();
			userName = edt_userName.getText().toString().trim();
			bankPhone = edt_bankPhone.getText().toString().trim();
			bankName = edt_bankName.getText().toString().trim();
			bankBranchName = edt_bankBranchName.getText().toString().trim();

			province = edt_province.getText().toString().trim();
			city = edt_city.getText().toString().trim();

			// All seven values must be non-empty after trimming, so whitespace-only input counts
			// as empty; any gap stops the click with a single toast.
			if (TextUtils.isEmpty(bankCardId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(bankPhone)
					|| TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankBranchName) ||
					TextUtils.isEmpty(province) || TextUtils.isEmpty(city)) {
				UIUtil.showToast(mContext, "请填写完整银行卡信息");
				return;
			}
			// The phone check runs only once every field is filled, so an empty form gets the
			// completeness message instead of this one.
			if (!MathHelper.isMobileNO(bankPhone)) {
				UIUtil.showToast(mContext, "手机号码格式不正确");
				return;
			}

			//提交信息
			submitInfo();

		} else if (view.getId() == R.id.tv_limitTab) {
			ShowImageDialog.show(this);
		} else if (view.getId() == R.id.edt_bankName) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("选择银行");
			// Index 0 starts checked whatever edt_bankName currently holds; picking an entry
			// closes the dialog and copies items[item] into edt_bankName.
			builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					alert.dismiss();
					edt_bankName.setText(items[item]);
				}
			});
			// alert is assigned before show, so it is already set when the item listener runs.
			alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 向服务器端提交数据
	 */
	private void submitInfo() {
		// Each request reads the stored session afresh; with no session nothing is sent and the
		// user is asked to log in again.
		SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
		if (sessionInfo == null) {
			UIUtil.showToast(mContext, "请重新登录验证");
			return;
		}
		String httpCode = "50001";
		// Fields are joined by '#', with the code prefixed to the account without a separator and
		// "11" in the eighth slot, e.g. account a and password p give
		// "50001a#p#bank#card#branch#name#phone#11#province#city".
		String data = httpCode + sessionInfo.account + "#" + sessionInfo.password +
				"#" + bankName + "#" + bankCardId + "#" + bankBranchName +
				"#" + userName + "#" + bankPhone + "#" + "11" + "#" + province + "#" + city;

		mNetworkClient.doRequestData(data, new NetworkClient.Response() {
			@Override
			public void onSuccess(Object object) {
				// The reply is parsed as a JSON string. One starting with "WSDBANK" is kept as
				// orderId for the second request, and any other reply is shown to the user as a
				// toast.
				orderId = new Gson().fromJson((String) object, String.class);
				if (orderId.startsWith("WSDBANK")) {
					//成功后,显示验证对话框
					showInputDialog();
				} else {
					UIUtil.showToast(mContext, "" + orderId);
				}
			}

			@Override
			public void onFail(Object object) {

			}
		});
	}

	/**
	 * 订单的id
	 */
	private String orderId;

	/**
	 * 输入sms验证码
	 */
	private void showInputDialog() {
		// Each call shows a new dialog, and the code it accepts goes straight to submitInfoAgain.
		InputSMSCodeDialog.showDialog(this, new InputSMSCodeDialog.OnSubmitListener() {
			@Override
			public void onSubmit(String content) {
				submitInfoAgain(content);
			}
		});
	}

	/**
	 * 把银行卡号和验证码告诉服务器
	 */
	private void submitInfoAgain(String content) {
		SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
		if (sessionInfo == null) {
			UIUtil.showToast(mContext, "请重新登录验证");
			return;
		}
		String httpCode = "50001";
		// Same layout as the first request up to the phone, then "12", the SMS code and the
		// orderId from the first reply, then province and city.
		String data = httpCode + sessionInfo.account + "#" + sessionInfo.password +
				"#" + bankName + "#" + bankCardId + "#" + bankBranchName +
				"#" + userName + "#" + bankPhone + "#" + "12" + "#" + content
				+ "#" + orderId + "#" + province + "#" + city;

		mNetworkClient.doRequestData(data, new NetworkClient.Response() {
			@Override
			public void onSuccess(Object object) {
				String errorStr = new Gson().fromJson((String) object, String.class);
				// Only the reply "2014" counts as bound and closes the screen; any other reply is
				// shown as a toast and the screen stays open.
				if ("2014".equals(errorStr)) {
					UIUtil.showToast(mContext, "绑定成功");
					finish();
				} else {
					UIUtil.showToast(mContext, "" + errorStr);
				}
			}

			@Override
			public void onFail(Object object) {

			}
		});
	}

}
