/*
 * Shows the signed-in user's income records on three tabs, each backed by its own ListView and
 * switched by a radio group. Picking a tab shows its list, hides the other two, and calls
 * getIncomeRecord with that tab's status code. One adapter over the shared financeInfoList is
 * created on the first successful response. Each response refills that list and attaches the
 * adapter to the list view matching the requested status, so all three views can end up bound to
 * the same adapter and data. A failed request clears the list.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class IncomeRecordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_record);

		dsListView = (ListView) findViewById(R.id.activity_income_record_dsListView);
		ysListView = (ListView) findViewById(R.id.activity_income_record_ysListView);
		ksListView = (ListView) findViewById(R.id.activity_income_record_ksListView);

		radioGroup = (RadioGroup) findViewById(R.id.activity_income_record_radioGroup);

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						showViewById(checkedId);
					}
				});

		// At start, shows the first list and loads status "0", the same as the first branch of
		// showViewById.
		dsListView.setVisibility(View.VISIBLE);
		getIncomeRecord("0");
	}

	ListView ksListView, dsListView, ysListView;
	RadioGroup radioGroup;
	IncomeRecordAdapter incomeAdapter;

	/**
	 * A single backing list shared by every tab through the one adapter. It holds whatever the
	 * latest response delivered.
	 */
	List<FinanceInfo> financeInfoList = new ArrayList<FinanceInfo>();

	/**
	 * The ys tab requests "2" and the ks tab requests "1". onSuccess routes "1" back to ksListView
	 * and any status other than "0" or "1" to ysListView. An unknown id changes nothing.
	 */
	private void showViewById(int checkedId) {
		if (checkedId == R.id.activity_income_record_ds) {
			dsListView.setVisibility(View.VISIBLE);
			ysListView.setVisibility(View.GONE);
			ksListView.setVisibility(View.GONE);
			getIncomeRecord("0");
		} else if (checkedId == R.id.activity_income_record_ys) {
			ysListView.setVisibility(View.VISIBLE);
			dsListView.setVisibility(View.GONE);
			ksListView.setVisibility(View.GONE);
			getIncomeRecord("2");
		} else if (checkedId == R.id.activity_income_record_ks) {
			ksListView.setVisibility(View.VISIBLE);
			dsListView.setVisibility(View.GONE);
			ysListView.setVisibility(View.GONE);
			getIncomeRecord("1");
		}

	}

	/**
	 * `status` is final so the callback can bind the adapter to the list view of the tab that
	 * asked. The list is not cleared before sending, so a tab already bound to the adapter shows
	 * the previous rows until the response arrives.
	 */
	private void getIncomeRecord(final String status) {
		SessionInfo s = DBHelper.getInstance(mContext).getSessionInfo();
		if (s != null) {
			// Same '#'-joined format as the financing request, with the fixed fields 1 and 32. The
			// ks tab's request ends in "#1#32#1".
			String request = "20007" + s.account + "#" + s.password + "#1#32#"
					+ status;
			mNetworkClient.doRequestData(request, new NetworkClient.Response() {
				@Override
				public void onSuccess(Object result) {
					FinanceInfo fi = new Gson().fromJson((String) result,
							FinanceInfo.class);
					if (fi != null) {
						financeInfoList.clear();
						financeInfoList.addAll(fi.PROFIT_DATA_SET);
						UIUtil.i("size", "size=>" + fi.PROFIT_DATA_SET.size());
						if (incomeAdapter == null) {
							incomeAdapter = new IncomeRecordAdapter(
									financeInfoList);

						}
						// setAdapter runs on every response, not just the first, because each tab
						// has its own ListView that must be bound before it can show the shared
						// data.
						if (status.equals("0")) {
							dsListView.setAdapter(incomeAdapter);
						} else if (status.equals("1")) {
							ksListView.setAdapter(incomeAdapter);
						} else {
							ysListView.setAdapter(incomeAdapter);
						}

						incomeAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(Object result) {
					// Shows no other tab's records under this one.
					financeInfoList.clear();
					if (incomeAdapter != null) {
						incomeAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		this.setTitleBarCenterText("收益记录");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
	}

	class IncomeRecordAdapter extends BaseAdapter {
		public IncomeRecordAdapter(List<FinanceInfo> list) {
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
			Holder h = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_income_record, null);
				h = new Holder();
				// The Holder is stored as the tag before its fields are filled. The later
				// assignments still reach it, because the tag is the same object.
				convertView.setTag(h);
				h.number = (TextView) convertView.findViewById(R.id.item_income_record_number);
				h.status = (TextView) convertView.findViewById(R.id.item_income_record_status);
				h.ysbj = (TextView) convertView.findViewById(R.id.item_income_record_ysbj);
				h.yslx = (TextView) convertView.findViewById(R.id.item_income_record_yslx);
				h.ysbx = (TextView) convertView.findViewById(R.id.item_income_record_ysbx);
				h.yjsyrq = (TextView) convertView.findViewById(R.id.item_income_record_yjsyrq);
				h.sjsyrq = (TextView) convertView.findViewById(R.id.item_income_record_sjsyrq);
			} else {
				h = (Holder) convertView.getTag();
			}
			FinanceInfo fi = list.get(position);
			h.number.setText("投资单号:"+fi.PROFIT_NUMBER);
			
			
			// Putting the constant first in equals keeps a null STATE from throwing. Any code
			// other than "0", "2" or "1" is shown as received.
			String status = fi.STATE;
			if(("0").equals(status)){
				status = "待收";
			}else if("2".equals(status)){
				status = "已收";
			}else if("1".equals(status)){
				status = "可收(逾期)";
			}
			h.status.setText(status);
			// Principal is formatted with math0point, while interest and the total use math2point.
			h.ysbj.setText(MathHelper
					.math0point(fi.REPAYMENT_PRINCIPAL) + "元");
			h.yslx.setText(MathHelper
					.math2point(fi.REPAYMENT_INTEREST) + "元");
			h.ysbx.setText(MathHelper
					.math2point(fi.REPAY_MONEY) + "元");
			h.yjsyrq.setText("预计收益日期: "+fi.REPAYMENT_DATE);
			h.sjsyrq.setText("实际收益日期: "+fi.REAL_REPAYMENT_DATE);

			return convertView;
		}
	}

	/**
	 * Caches the seven text views of a row for reuse on recycled views.
	 */
	class Holder {
		TextView number,status,ysbj,yslx,ysbx,yjsyrq,sjsyrq;
	}
}
