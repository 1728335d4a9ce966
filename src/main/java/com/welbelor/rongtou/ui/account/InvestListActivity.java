/*
 * Lists the investments made in one financing item, whose id arrives as the "financeId" intent
 * extra. onCreate reads the id and calls initInvestRecord. That method sends one request built
 * from the stored session and the id, then on success refills investList and binds a lazily
 * created adapter to it. Each row shows the order number, the time, a masked investor name and the
 * amount.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class InvestListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		financeId = getIntent()
				.getIntExtra("financeId", -1);
		// -1 is both the field's default and the getIntExtra fallback, so it marks a missing extra
		// and triggers finish().
		if (financeId == -1) {
			finish();
		}
		setContentView(R.layout.activity_invest_list);
		investListView = (ListView) findViewById(R.id.activity_invest_list_listView);

		initInvestRecord();
	}

	ListView investListView;

	List<FinanceInfo> investList = new ArrayList<FinanceInfo>();
	InvestmentRecordAdapter investAdapter;

	int financeId = -1;
	/**
	 * Called once from onCreate. With no session nothing is sent, and a failure leaves the list
	 * empty.
	 */
	private void initInvestRecord() {
		SessionInfo s = DBHelper.getInstance(mContext).getSessionInfo();
		if (s != null) {
			// '#'-joined request ending in the fixed fields 0 and 200 and the finance id. For id
			// 15 the string ends in "#0#200#15".
			String request = "20011" + s.account + "#" + s.password + "#0#200#"
					+ financeId;
			mNetworkClient.doRequestData(request, new NetworkClient.Response() {
				@Override
				public void onSuccess(Object result) {
					FinanceInfo fi = new Gson().fromJson((String) result,
							FinanceInfo.class);
					if (fi != null) {
						investList.clear();
						investList.addAll(fi.Investment_Date_Set);
						// The adapter wraps investList itself, so it is created and attached only
						// once. Later responses just refill and notify.
						if (investAdapter == null) {
							investAdapter = new InvestmentRecordAdapter(
									investList);
							investListView.setAdapter(investAdapter);
						}
						investAdapter.notifyDataSetChanged();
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
		this.setTitleBarCenterText("投资记录");
	}

	class InvestmentRecordAdapter extends BaseAdapter {
		public InvestmentRecordAdapter(List<FinanceInfo> list) {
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
						R.layout.item_invest_list, null);
				h = new Holder();
				h.number = (TextView) convertView
						.findViewById(R.id.item_invest_list_number);
				h.date = (TextView) convertView
						.findViewById(R.id.item_invest_list_date);
				h.people = (TextView) convertView
						.findViewById(R.id.item_invest_list_people);
				h.money = (TextView) convertView
						.findViewById(R.id.item_invest_list_money);
				convertView.setTag(h);
			} else {
				h = (Holder) convertView.getTag();
			}
			FinanceInfo fi = list.get(position);
			h.number.setText("投资单号: "+fi.INVESTMENT_NUMBER);
			h.date.setText(fi.INVESTMENT_TIME);
			StringBuilder sb = new StringBuilder(fi.BASE_LOGIN_NAME);
			// Mask the middle of the investor name; names shorter than 4 cannot be masked this way
			if (sb.length() >= 4) {
				// Keeps the first two and last two characters, so "abcdefg" becomes "ab***fg". A
				// 4-character name such as "abcd" has an empty middle and becomes "ab***cd".
				sb = sb.replace(2, sb.length()-2, "***");
			}
			h.people.setText("投资人: "+sb);
			h.money.setText(MathHelper
					.math2point(fi.INVESTMENT_AMOUNT)+"元");

			return convertView;
		}
	}

	/**
	 * Caches the four text views of a row.
	 */
	class Holder {
		TextView number, date, people, money;
	}
}
