/*
 * Binds a bank card in two stages shown in one layout. The first panel takes a card number.
 * Tapping next hides it and shows a second panel pre-filled with that number and a bank name
 * looked up from it. Completing checks all four fields and requires the holder name to match the
 * logged-in user's name. It then sends the fields with the stored session credentials, and success
 * closes the screen.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;
import com.welbelor.rongtou.util.VerificationBank;

public class AddBankActivity extends BaseActivity {

	private View bindingNextView;
	private EditText bindingNumberView;

	private View submitView;
	private EditText submitNumberView;
	private EditText submitBankNameView;
	private EditText submitBranchNameView;
	private EditText submitPersionView;
	private View submitComplete;
	private View bindingView;

	/**
	 * Hold the values of the latest click. The submit step re-reads them from the second panel, so
	 * any edits to the pre-filled number or bank name are what gets sent.
	 */
	String bankNumberText, bankNameText, branchNameText, persionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);

		bindingView = findViewById(R.id.activity_add_bank_bindingView);
		bindingNumberView = (EditText) findViewById(R.id.activity_add_bank_bindingNumber);
		bindingNextView = findViewById(R.id.activity_add_bank_bindingNext);
		bindingNextView.setOnClickListener(this);

		submitView = findViewById(R.id.activity_add_bank_submitView);
		submitNumberView = (EditText) findViewById(R.id.activity_add_bank_submitNumber);
		submitBankNameView = (EditText) findViewById(R.id.activity_add_bank_submitBankName);
		submitBranchNameView = (EditText) findViewById(R.id.activity_add_bank_submitBranchName);
		submitPersionView = (EditText) findViewById(R.id.activity_add_bank_submitPersion);
		submitComplete = findViewById(R.id.activity_add_bank_submitComplete);
		submitComplete.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("绑定银行卡");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		int id = v.getId();
		if (id == R.id.activity_add_bank_bindingNext) {

			bankNumberText = bindingNumberView.getText().toString().trim();
			if (TextUtils.isEmpty(bankNumberText)) {
				UIUtil.showToast(mContext, "银行卡号不能为空");
			} else {
				bindingView.setVisibility(View.GONE);
				submitView.setVisibility(View.VISIBLE);
				submitNumberView.setText(bankNumberText);
				// The looked-up bank name only pre-fills an editable field; the submit step reads
				// whatever the field holds at that time.
				submitBankNameView.setText(VerificationBank.getNameOfBank(bankNumberText.toCharArray(), 0));
			}
		} else if (id == R.id.activity_add_bank_submitComplete) {
			bankNumberText = submitNumberView.getText().toString().trim();
			bankNameText = submitBankNameView.getText().toString().trim();
			branchNameText = submitBranchNameView.getText().toString().trim();
			persionText = submitPersionView.getText().toString().trim();
			if (TextUtils.isEmpty(bankNumberText) || TextUtils.isEmpty(bankNameText) || TextUtils.isEmpty(branchNameText) || TextUtils.isEmpty(persionText)) {
				UIUtil.showToast(mContext, "请填写完整银行卡信息");
			} else if (!persionText.equals(WSDApplication.userInfo.USER_NAME)) {
				UIUtil.showToast(mContext, "绑定银行卡的姓名与账户认证姓名不一致");
			} else {
				// Credentials come from the session stored by DBHelper. With none stored, the user
				// is asked to log in again and nothing is sent.
				SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
				if (sessionInfo == null) {
					UIUtil.showToast(mContext, "请重新登录验证");
				} else {
					// Request body is the code 11007 followed by account, password, bank name,
					// card number, branch and holder name, joined by '#'.
					String content = "11007" + sessionInfo.account + "#" + sessionInfo.password + "#" + bankNameText + "#" + bankNumberText + "#" + branchNameText + "#" + persionText;
					mNetworkClient.doRequestData(content, new NetworkClient.Response() {

						@Override
						public void onSuccess(Object data) {
							UIUtil.showToast(mContext, "成功绑定银行卡");
							finish();
						}

						@Override
						public void onFail(Object data) {

						}
					});

				}
			}
		}
	}
}
