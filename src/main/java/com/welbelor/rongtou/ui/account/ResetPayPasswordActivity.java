/*
 * Sets or changes the pay password. onCreate decides whether one already exists from
 * WSDApplication.userInfo; if so, it shows the old-password field and sets isHasPassword. On
 * submit, the fields required for that case are checked and the two new entries must match. The
 * request is sent with the old password or "no", and on success the new value is written into the
 * shared userInfo.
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
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class ResetPayPasswordActivity extends BaseActivity {
	
	EditText oldPasswordView;
	EditText newPasswordView;
	EditText newPasswordAgainView;
	
	UserInfo userInfo;
	
	/**
	 * Decided once in onCreate; it controls the title, the required fields and the request's
	 * old-password field.
	 */
	private boolean isHasPassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_paypassword);
		
		userInfo = WSDApplication.userInfo;
		// A PAY_PASSWORD that is empty or the literal string "null" counts as having no password.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.PAY_PASSWORD) && !"null".equals(userInfo.PAY_PASSWORD)){
			// 有密码
			findViewById(R.id.activity_reset_paypassword_oldView).setVisibility(View.VISIBLE);
			isHasPassword = true;
		}
		
		oldPasswordView = (EditText) findViewById(R.id.activity_reset_paypassword_oldPassword);
		newPasswordView = (EditText) findViewById(R.id.activity_reset_paypassword_newPassword);
		newPasswordAgainView = (EditText) findViewById(R.id.activity_reset_paypassword_newPasswordAgain);
		
		findViewById(R.id.activity_reset_paypassword_submit).setOnClickListener(this);
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		
		if(isHasPassword){
			setTitleBarCenterText("重置支付密码");
		}else{
			setTitleBarCenterText("设置支付密码");
		}
	}
	
	@Override
	protected void onEventClick(View v) {
		
		super.onEventClick(v);
		
		if(v.getId() == R.id.activity_reset_paypassword_submit){
			SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
			// Both are needed: the session supplies the credentials, and userInfo receives the new
			// password on success.
			if(sessionInfo == null || userInfo == null){
				UIUtil.showToast(mContext, "请重新登录");
				return;
			}
			
			String oldPassword = oldPasswordView.getText().toString().trim();
			final String newPassword = newPasswordView.getText().toString().trim();
			String newPasswordAgain = newPasswordAgainView.getText().toString().trim();
			
			// The old password is required only when its field is shown.
			if(isHasPassword){
				// 已有密码时需要填写旧密码
				if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)){
					UIUtil.showToast(mContext, "请输入密码");
					return;
				}
			}else{
				if(TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)){
					UIUtil.showToast(mContext, "请输入密码");
					return;
				}
			}
			
			if(!newPassword.equals(newPasswordAgain)){
				UIUtil.showToast(mContext, "新密码确认不正确");
			} else {
				String content = "";
				if(isHasPassword){
					// 有密码 则使用旧密码
					content = "11005" + sessionInfo.account + "#" + sessionInfo.password + "#" + oldPassword + "#" + newPassword;
				}else{
					// 无密码 不填写旧密码
					content = "11005" + sessionInfo.account + "#" + sessionInfo.password + "#" + "no" + "#" + newPassword;
				}
				mNetworkClient.doRequestData(content, new NetworkClient.Response() {
					@Override
					public void onSuccess(Object object) {
						UIUtil.showToast(mContext, "支付密码修改成功");
						// Updates the shared in-memory userInfo so other screens see the new
						// value; it is not saved through DBHelper here.
						userInfo.PAY_PASSWORD = newPassword;
						finish();
					}

					@Override
					public void onFail(Object object) {
						
					}
				});
			}
		}
	}
}
