/*
 * Menu screen whose two entries open the investment record screen and the income record screen.
 * onCreate registers the activity as click listener on both entries. onEventClick calls the base
 * handler, then starts the screen that matches the view id.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;

public class InvestmentManagerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment_manager);

		// Passing `this` compiles only because BaseActivity is a View.OnClickListener.
		findViewById(R.id.activity_investment_manager_investRecord)
				.setOnClickListener(this);
		findViewById(R.id.activity_investment_manager_incomeRecord)
				.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		this.setTitleBarCenterText("投资管理");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		int id = v.getId();
		// Ids other than the two entries start no screen here.
		if (id == R.id.activity_investment_manager_investRecord) {
			startActivity(new Intent(this, InvestmentRecordActivity.class));
		} else if (id == R.id.activity_investment_manager_incomeRecord) {
			startActivity(new Intent(this, IncomeRecordActivity.class));
		}
	}
}
