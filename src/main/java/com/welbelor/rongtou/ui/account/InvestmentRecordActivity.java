/*
 * Loads the signed-in user's investment records from the server and shows them in a list.
 * initInvestRecord reads the stored session and sends a request built from the account and
 * password. It parses the JSON reply with Gson and copies its Investment_Date_Set into investList,
 * which the inner adapter reads directly. The adapter is created on the first successful reply and
 * only notified on later ones, and each row turns the numeric financing type into a label before
 * filling its text views.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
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
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class InvestmentRecordActivity extends BaseActivity {


	ListView investListView;

	InvestmentRecordAdapter investAdapter;

	/**
	 * The adapter holds this same list reference, so replies clear and refill it in place rather
	 * than replacing it.
	 */
	List<FinanceInfo> investList = new ArrayList<FinanceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_investment_record);
		investListView = (ListView)findViewById(R.id.activity_investment_record_listView);
		initInvestRecord();
	}

	private void initInvestRecord(){
		// Without a stored session no request is sent and the list stays empty.
		SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
		if (sessionInfo != null) {
			// The request is a fixed code prefix followed by the account and password, then two
			// more fields, all joined by '#'.
			String requestContent = "20004" + sessionInfo.account + "#" + sessionInfo.password + "#0#32";
			mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {
				@Override
				public void onSuccess(Object result) {
					String json = (String)result;
					Gson gson = new Gson();
					FinanceInfo financeInfo = gson.fromJson(json, FinanceInfo.class);
					if(financeInfo != null){
						// Clearing before addAll keeps a repeated load from showing the same rows
						// twice.
						investList.clear();
						investList.addAll(financeInfo.Investment_Date_Set);
						// The adapter is built and bound only once, so later replies just refresh
						// the existing list view.
						if(investAdapter == null){
							investAdapter = new InvestmentRecordAdapter(investList);
							investListView.setAdapter(investAdapter);
						}
						investAdapter.notifyDataSetChanged();
					}
				}
				// A failed request is ignored and whatever rows were shown before stay on screen.
				@Override
				public void onFail(Object message) {
				}
			});
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("投资记录");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
	}

	class InvestmentRecordAdapter extends BaseAdapter implements View.OnClickListener{
		List<FinanceInfo> list;

		public InvestmentRecordAdapter(List<FinanceInfo> list) {
			this.list = list;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are inflated and their views looked up only when no recycled view is given;
			// recycled views bring their Holder back through the tag.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_investment_record, null);
				holder = new Holder();
				holder.type = (TextView)convertView.findViewById(R.id.item_investment_record_type);
				holder.date = (TextView)convertView.findViewById(R.id.item_investment_record_date);
				holder.title = (TextView)convertView.findViewById(R.id.item_investment_record_title);
				holder.number = (TextView)convertView.findViewById(R.id.item_investment_record_number);
				holder.rate = (TextView)convertView.findViewById(R.id.item_investment_record_rate);
				holder.day = (TextView)convertView.findViewById(R.id.item_investment_record_day);
				holder.money = (TextView)convertView.findViewById(R.id.item_investment_record_money);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			FinanceInfo financeInfo = list.get(position);

//			1：货物质押标
//			2：应收账款融资标
//			3：债权转让标
//			4：体验标
//			5：体验标

			String type = financeInfo.FINANCING_TYPE;
			// Codes outside 1 to 5 keep their raw text, so a type of "7" is shown as "7" and a
			// null type as "null".
			if("1".equals(type)){
				type = "货物质押标";
			}else if("2".equals(type)){
				type = "应收账款融资标";
			}else if("3".equals(type)){
				type = "债权转让标";
			}else if("4".equals(type)){
				type = "体验标";
			}else if("5".equals(type)){
				type = "体验标";
			}
			holder.type.setText("收益类型: " + type);
			holder.date.setText(financeInfo.INVESTMENT_TIME);
			holder.title.setText("投资标题: " + financeInfo.FINANCING_TITLE);
			holder.number.setText("投标单号: " + financeInfo.FINANCING_NUMBER);
			holder.rate.setText(financeInfo.ANNUAL_INTEREST_RATE + "%");
			holder.day.setText(financeInfo.FINANCING_DEADLINE + "");
			// The amount goes through MathHelper.math0point before the currency unit is appended.
			holder.money.setText(MathHelper.math0point(financeInfo.INVESTMENT_AMOUNT) + "元");
			return convertView;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.item_home_recommend_apply) {

				FinanceInfo financeInfo = (FinanceInfo)v.getTag();
				Intent intent = new Intent(mContext,InvestDetailActivity.class);
				intent.putExtra("financeInfo", financeInfo);
				startActivity(intent);

			}
		}
	}

	/**
	 * Caches one row's text views so that getView can skip findViewById when a view is reused.
	 */
	class Holder{
		TextView type;
		TextView date;
		TextView title;
		TextView number;
		TextView rate;
		TextView day;
		TextView money;
	}

}
