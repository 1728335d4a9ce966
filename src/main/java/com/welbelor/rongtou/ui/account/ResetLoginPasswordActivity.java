/*
 * Changes the login password. On submit, the three fields are checked against each other and
 * against the password in the saved session. A request is sent with the account, the stored
 * password and the new password. On success the session is updated in the database and the screen
 * closes.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class ResetLoginPasswordActivity extends BaseActivity {
	
	EditText oldPasswordView;
	EditText newPasswordView;
	EditText newPasswordAgainView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_loginpassword);
		oldPasswordView = (EditText) findViewById(R.id.activity_reset_loginpassword_oldPassword);
		newPasswordView = (EditText) findViewById(R.id.activity_reset_loginpassword_newPassword);
		newPasswordAgainView = (EditText) findViewById(R.id.activity_reset_loginpassword_newPasswordAgain);
		
		findViewById(R.id.activity_reset_loginpassword_submit).setOnClickListener(this);
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("重置登录密码");
		
	}
	
	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		
		if (v.getId() == R.id.activity_reset_loginpassword_submit) {
			
			// The saved session supplies both the credentials for the request and the password
			// that the old entry is checked against.
			final SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
			
			if(sessionInfo == null){
				UIUtil.showToast(mContext, "请重新登录");
				return;
			}
			
			String oldPassword = oldPasswordView.getText().toString().trim();
			final String newPassword = newPasswordView.getText().toString().trim();
			String newPasswordAgain = newPasswordAgainView.getText().toString().trim();
			
			// All three fields are required, and a value made only of spaces counts as empty after
			// trim.
			if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newPasswordAgain)) {
				UIUtil.showToast(mContext, "请输入密码");
				return;
			} else if(!oldPassword.equals(sessionInfo.password)){
                UIUtil.showToast(mContext, "旧密码不正确");
            } else if (!newPassword.equals(newPasswordAgain)) {
                UIUtil.showToast(mContext, "新密码确认不正确");
            } else {
				String content = "11004" + sessionInfo.account + "#" + sessionInfo.password + "#" + newPassword;
				mNetworkClient.doRequestData(content, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object object) {
						UIUtil.showToast(mContext, "登录密码修改成功");
						// 修改用户登录密码
						sessionInfo.password = newPassword;
						DBHelper.getInstance(mContext).saveSessionInfo(sessionInfo);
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
