/*
 * Account management menu with two rows, which open the user-info screen and the security screen.
 * Both rows register this activity as their click listener, and onEventClick routes by view id.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;

public class AccountManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);

		findViewById(R.id.activity_account_manager_info).setOnClickListener(this);
		findViewById(R.id.activity_account_manager_security).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("账户管理");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		int id = v.getId();
		// Any other id gets no action beyond the base handling.
		if (id == R.id.activity_account_manager_info) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			startActivity(intent);
		} else if (id == R.id.activity_account_manager_security) {
			Intent intent = new Intent(mContext, SecurityActivity.class);
			startActivity(intent);
		}
	}
}
