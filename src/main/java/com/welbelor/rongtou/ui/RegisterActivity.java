/*
 * Final registration step: it takes the phone number and verification code passed in the launching
 * Intent and validates the name and password fields when submit is tapped. It then sends all four
 * values to the server as one '#'-joined request. On success it opens the login screen and closes
 * itself.
 */
package com.welbelor.rongtou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class RegisterActivity extends BaseActivity {

	EditText nameEditText, passwordEditText, rePasswordEditText;
	CheckBox checkBox;
	/**
	 * Filled in onCreate from the Intent extras "phone" and "code", which RegisterValidateActivity
	 * puts before starting this screen.
	 */
	String phoneText, codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneText = getIntent().getStringExtra("phone");
		codeText = getIntent().getStringExtra("code");
		UIUtil.i(tag, "phone text==>" + phoneText);
		setContentView(R.layout.activity_register);
		nameEditText = (EditText) findViewById(R.id.activity_register_name);
		passwordEditText = (EditText) findViewById(R.id.activity_register_password);
		rePasswordEditText = (EditText) findViewById(R.id.activity_register_rePassword);
		checkBox = (CheckBox) findViewById(R.id.activity_register_checkBox);
		findViewById(R.id.activity_register_submit).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("注册");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		int id = v.getId();
		// Checks run in order and only the first failure shows a toast. For example, a trimmed
		// name "abc12" has length 5, so it stops at the length check before the passwords are
		// compared.
		if (id == R.id.activity_register_submit) {
			String nameString = nameEditText.getText().toString().trim();
			String passwordString = passwordEditText.getText().toString().trim();
			String rePasswordString = rePasswordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(nameString)) {
				UIUtil.showToast(this, "用户名不能为空");
			} else if (nameString.length() < 6) {
				UIUtil.showToast(this, "用户名长度不能少于6位");
			} else if (TextUtils.isEmpty(passwordString)) {
				UIUtil.showToast(this, "密码不能为空");
			} else if (TextUtils.isEmpty(rePasswordString)) {
				UIUtil.showToast(this, "验证密码不能为空");
			} else if (!passwordString.equals(rePasswordString)) {
				UIUtil.showToast(this, "密码与验证密码不一致");
			} else if (!checkBox.isChecked()) {
				UIUtil.showToast(this, "请同意协议或者条款");
			} else if (TextUtils.isEmpty(phoneText)) {
				UIUtil.showToast(this, "请重新填写手机号码");
			} else {
				// Request body is the code 11002 followed by name, password, phone and code,
				// joined by '#'.
				String content = "11002" + nameString + "#" + passwordString + "#" + phoneText + "#" + codeText;
				mNetworkClient.doRequestData(content, new NetworkClient.Response() {

					@Override
					public void onSuccess(Object data) {
						// The toast uses the application context because finish() follows at once.
						// Finishing also takes this screen off the back stack behind the login
						// screen.
						UIUtil.showToast(getApplicationContext(), "注册成功，请登录");
						startActivity(new Intent(mContext, LoginActivity.class));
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
