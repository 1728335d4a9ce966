/*
 * Shows the signed-in user's financing records in one list, filtered by a status code picked in a
 * radio group. Each checked button sets the `status` field and calls getFinancingRecord. That
 * method clears the shared financeInfoList, sends a request built from the stored session and the
 * status, and on success refills the same list. The adapter is created on the first successful
 * response and wraps financeInfoList itself, so later reloads reach the screen through that shared
 * list. getView turns each record's state code into a label and draws invested amount against
 * target amount.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class FinancingManagerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financing_manager);

		listView = (ListView) findViewById(R.id.activity_financing_manager_listView);
		radioGroup = (RadioGroup) findViewById(R.id.activity_financing_manager_radioGroup);
		// Each radio id maps to one status string. An id that matches no branch leaves `status`
		// unchanged, so the same filter is fetched again.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.activity_financing_manager_wsh) {
					status = "0";
				} else if (checkedId == R.id.activity_financing_manager_cs) {
					status = "1";
				} else if (checkedId == R.id.activity_financing_manager_csbtg) {
					status = "2";
				} else if (checkedId == R.id.activity_financing_manager_sc) {
					status = "3";
				} else if (checkedId == R.id.activity_financing_manager_fsgp) {
					status = "4";
				} else if (checkedId == R.id.activity_financing_manager_fsbtg) {
					status = "6";
				} else if (checkedId == R.id.activity_financing_manager_wbfk) {
					status = "7";
				}
				getFinancingRecord(status);
			}
		});
		// The first load uses the field's default "0" before any button has been checked.
		getFinancingRecord(status);
	}

	ListView listView;
	RadioGroup radioGroup;
	List<FinanceInfo> financeInfoList = new ArrayList<FinanceInfo>();
	FinancingManagerAdapter financingManagerAdapter;
	/**
	 * Holds the last chosen filter code. The listener overwrites it before every reload.
	 */
	String status = "0";

	/**
	 * Clears the list and notifies the adapter first, so old rows vanish while the request is
	 * pending. With no session nothing is sent, and a failed request also leaves the list empty.
	 * The parameter shadows the field, and every call here passes the field's value.
	 */
	private void getFinancingRecord(String status) {
		financeInfoList.clear();
		if (financingManagerAdapter != null) {
			financingManagerAdapter.notifyDataSetChanged();
		}
		SessionInfo s = DBHelper.getInstance(mContext).getSessionInfo();
		if (s != null) {
			// Joins the code prefix, account, password, the fixed fields 0 and 32, and the status
			// with '#'. For status "3" the string ends in "#0#32#3".
			String request = "20005" + s.account + "#" + s.password + "#0#32#"
					+ status;
			mNetworkClient.doRequestData(request, new NetworkClient.Response() {
				@Override
				public void onSuccess(Object result) {
					FinanceInfo fi = new Gson().fromJson((String) result,
							FinanceInfo.class);
					if (fi != null) {
						// Clearing again before the add makes each response replace the list's
						// contents rather than append to them.
						financeInfoList.clear();
						financeInfoList.addAll(fi.FINANCING_DATA_SET);
						// The adapter holds financeInfoList by reference, so it is built and
						// attached once. Later responses only refill the list and notify.
						if (financingManagerAdapter == null) {
							financingManagerAdapter = new FinancingManagerAdapter(
									financeInfoList);
							listView.setAdapter(financingManagerAdapter);
						}
						financingManagerAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(Object result) {

				}
			});
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		this.setTitleBarCenterText("融资管理");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
	}

	class FinancingManagerAdapter extends BaseAdapter implements
			View.OnClickListener {
		public FinancingManagerAdapter(List<FinanceInfo> list) {
			this.list = list;
		}

		List<FinanceInfo> list;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// On first use, inflates the row layout and caches its child views in a Holder stored
			// as the view's tag. Recycled views get that Holder back through getTag.
			Holder h = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_investment_manager, null);
				h = new Holder();
				h.title = (TextView) convertView
						.findViewById(R.id.item_investment_manager_title);
				h.status = (TextView) convertView
						.findViewById(R.id.item_investment_manager_status);
				h.progressBar = (ProgressBar) convertView
						.findViewById(R.id.item_investment_manager_progressBar);
				h.rate = (TextView) convertView
						.findViewById(R.id.item_investment_manager_rate);
				h.day = (TextView) convertView
						.findViewById(R.id.item_investment_manager_day);
				h.money = (TextView) convertView
						.findViewById(R.id.item_investment_manager_money);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			FinanceInfo fi = list.get(position);

			h.title.setText(fi.FINANCING_TITLE);
			// A state code that matches no branch is shown as the raw code.
			String status = fi.FINANCING_STATE;
			if (status.equals("0")) {
				status = "审核中";
			} else if (status.equals("1")) {
				status = "初审通过";
			} else if (status.equals("2")) {
				status = "初审不通过";
			} else if (status.equals("3")) {
				status = "上传图片";
			} else if (status.equals("4")) {
				status = "复审通过";
			} else if (status.equals("6")) {
				status = "终审通过";
			} else if (status.equals("7")) {
				status = "终审不通过";
			}
			h.status.setText(status);
			h.rate.setText(fi.ANNUAL_INTEREST_RATE + "%");
			h.day.setText(fi.FINANCING_DEADLINE);
			h.money.setText(MathHelper
					.math0point(fi.FINANCING_AMOUNT) + "元");
			// Every row except those labelled for code "0" gets progress on a 0–1000 scale,
			// computed as invested / target × 1000 and cast to int. A ratio of 0.25 gives 250.
			// Rows for code "0" are set to zero.
			if (!"审核中".equals(status)) {
				h.progressBar.setMax(1000);
				h.progressBar.setProgress((int)((fi.INVESTMENT_AMOUNT/fi.FINANCING_AMOUNT)*1000.0));
			} else {
				h.progressBar.setProgress(0);
			}

			return convertView;
		}

		/**
		 * Acts only for the view id item_home_recommend_apply. It opens InvestDetailActivity and
		 * passes the FinanceInfo read from the clicked view's tag as the "financeInfo" extra.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_home_recommend_apply) {
				FinanceInfo fi = (FinanceInfo) v.getTag();

				Intent intent = new Intent(mContext, InvestDetailActivity.class);
				intent.putExtra("financeInfo", fi);
				startActivity(intent);
			}
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class Holder {
		TextView title, status, rate, day, money;
		ProgressBar progressBar;
	}
}
