/*
 * Shows an account's money history in four lists (recharges, withdrawals, income and expense
 * details, and frozen funds), with a radio group choosing which list is visible. Changing the
 * checked button calls showViewById, which starts the matching fetch and hides every list except
 * the chosen one. onCreate loads only the recharge data. Each fetch reads the stored session,
 * sends a '#'-joined request through the inherited network client, and parses the JSON reply into
 * MoneyRecord with Gson. It then refills that tab's backing list, and an adapter is built over
 * that list on the first successful reply.
 */
package com.welbelor.rongtou.ui.account;

import android.annotation.SuppressLint;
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
import com.welbelor.rongtou.model.MoneyRecord;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class MoneyRecordActivity extends BaseActivity {
	ListView rechargeListView;
	ListView cashListView;
	ListView billListView;
	ListView lockListView;
	RadioGroup radioGroup;

	/**
	 * Each adapter stays null until its tab's first successful reply, so code outside the fetch
	 * callbacks must not assume one exists.
	 */
	RechargedAdapter rechargedAdapter;
	CashAdapter cashAdapter;
	BillAdapter billAdapter;
	LockAdapter lockAdapter;

	/**
	 * These lists are created once and passed by reference to the adapters. Fetches clear and
	 * refill them in place instead of replacing them, which is how an existing adapter sees new
	 * rows. Recharge and withdrawal rows share the RechargeRecord type.
	 */
	List<MoneyRecord.RechargeRecord> rechargeList = new ArrayList<MoneyRecord.RechargeRecord>();
	List<MoneyRecord.RechargeRecord> cashList = new ArrayList<MoneyRecord.RechargeRecord>();
	List<MoneyRecord.BillRecord> billList = new ArrayList<MoneyRecord.BillRecord>();
	List<MoneyRecord.LockRecord> lockList = new ArrayList<MoneyRecord.LockRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_record);
		rechargeListView = (ListView) this.findViewById(R.id.activity_money_record_rechargeListView);
		cashListView = (ListView) this.findViewById(R.id.activity_money_record_cashListView);
		billListView = (ListView) this.findViewById(R.id.activity_money_record_billListView);
		lockListView = (ListView) this.findViewById(R.id.activity_money_record_frozenListView);
		radioGroup = (RadioGroup) findViewById(R.id.activity_money_record_radioGroup);
		// Every check change sends a new request for the selected tab, so returning to a tab
		// reloads its data.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showViewById(checkedId);
			}
		});
		// Only the recharge data is requested at start; the other three lists are fetched the
		// first time their button is checked.
		getRechargeRecord();

	}

	private void showViewById(int radioButtonId) {

		// The order of these ids matches the branches below: index 0 is recharge, 1 is withdrawal,
		// 2 is bill details and 3 is frozen.
		int[] arrays = {R.id.activity_money_record_rechargeListView,
						R.id.activity_money_record_cashListView,
						R.id.activity_money_record_billListView,
						R.id.activity_money_record_frozenListView};
		// If the id matches none of the four buttons, the recharge list is shown and nothing is
		// fetched.
		int viewId = arrays[0];
		if(radioButtonId == R.id.activity_money_record_recharge) {
			viewId = arrays[0];
			getRechargeRecord();
		} else if(radioButtonId == R.id.activity_money_record_cash) {
			viewId = arrays[1];
			getCashRecord();
		} else if(radioButtonId == R.id.activity_money_record_bill) {
			viewId = arrays[2];
			getBillRecord();

		} else if(radioButtonId == R.id.activity_money_record_frozen) {
			viewId = arrays[3];
			getFrozenRecord();
		}

		// Exactly one list ends up VISIBLE. GONE removes the others from layout, so the chosen
		// list takes their space.
		for(int i = 0; i < arrays.length; i++) {
			if(arrays[i] == viewId) {
				findViewById(arrays[i]).setVisibility(View.VISIBLE);
			} else {
				findViewById(arrays[i]).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 充值记录
	 **/
	private void getRechargeRecord() {
		// With no stored session, no request is sent and the list keeps whatever rows it already
		// had.
		SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
		if(session != null) {
			// The request is the prefix followed directly by the account with no separator, then
			// the password and the literal fields 0 and 100, joined by '#'. For example, account
			// "a1" and password "p" give "30003a1#p#0#100". The other three fetches differ only in
			// the prefix.
			String content = "30003" + session.account + "#" + session.password
							+ "#0#100";
			mNetworkClient.doRequestData(content, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object object) {
					// The reply object is cast to String before parsing, and a null parse result
					// leaves the current rows untouched.
					MoneyRecord moneyRecord = new Gson().fromJson((String) object, MoneyRecord.class);
					if(moneyRecord != null) {
						// Clearing before addAll replaces the old rows rather than appending, so
						// repeated tab switches do not duplicate entries.
						rechargeList.clear();
						rechargeList.addAll(moneyRecord.INOUT_DATA_SET);
						// The adapter is attached only once. notifyDataSetChanged runs in both
						// cases so an already attached adapter redraws the refilled list.
						if(rechargedAdapter == null) {
							rechargedAdapter = new RechargedAdapter(rechargeList);
							rechargeListView.setAdapter(rechargedAdapter);
						}
						rechargedAdapter.notifyDataSetChanged();
					}
				}

				// Failures are ignored, so the list keeps its previous contents and the user sees
				// no error.
				@Override
				public void onFail(Object object) {

				}
			});

		}
	}

	/**
	 * 提现记录
	 **/
	private void getCashRecord() {
		SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
		if(session != null) {
			String content = "30004" + session.account + "#" + session.password
							+ "#0#100";
			mNetworkClient.doRequestData(content, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object object) {
					MoneyRecord moneyRecord = new Gson().fromJson((String) object, MoneyRecord.class);
					if(moneyRecord != null) {
						cashList.clear();
						// Withdrawals are read from the same INOUT_DATA_SET field that the
						// recharge fetch uses.
						cashList.addAll(moneyRecord.INOUT_DATA_SET);
						if(cashAdapter == null) {
							cashAdapter = new CashAdapter(cashList);
							cashListView.setAdapter(cashAdapter);
						}
						cashAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(Object object) {

				}
			});
		}
	}

	/**
	 * 收支明细
	 **/
	private void getBillRecord() {
		SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
		if(session != null) {
			String content = "30005" + session.account + "#" + session.password
							+ "#0#100";
			mNetworkClient.doRequestData(content, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object object) {
					MoneyRecord moneyRecord = new Gson().fromJson((String) object, MoneyRecord.class);
					if(moneyRecord != null) {
						billList.clear();
						// Bill rows come from DETAIL_DATA_SET rather than the in/out set.
						billList.addAll(moneyRecord.DETAIL_DATA_SET);
						if(billAdapter == null) {
							billAdapter = new BillAdapter(billList);
							billListView.setAdapter(billAdapter);
						}
						billAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(Object object) {

				}
			});
		}
	}

	/**
	 * 冻结记录
	 **/
	private void getFrozenRecord() {
		SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
		if(session != null) {
			String content = "30006" + session.account + "#" + session.password
							+ "#0#100";
			mNetworkClient.doRequestData(content, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object object) {
					MoneyRecord moneyRecord = new Gson().fromJson((String) object, MoneyRecord.class);
					if(moneyRecord != null) {
						lockList.clear();
						// Frozen rows come from LOCK_DATA_SET.
						lockList.addAll(moneyRecord.LOCK_DATA_SET);
						if(lockAdapter == null) {
							lockAdapter = new LockAdapter(lockList);
							lockListView.setAdapter(lockAdapter);
						}
						lockAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFail(Object object) {

				}
			});
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The title reads "fund records".
		setTitleBarCenterText("资金记录");
	}

	@Override
	protected void onEventClick(View v) {
		// No clicks are handled beyond what the base class does.
		super.onEventClick(v);
	}

	/**
	 * Renders recharge rows from the shared rechargeList. Item ids are simply row positions, so
	 * they change whenever the list is refilled.
	 */
	class RechargedAdapter extends BaseAdapter implements View.OnClickListener {
		List<MoneyRecord.RechargeRecord> list;

		public RechargedAdapter(List<MoneyRecord.RechargeRecord> list) {
			super();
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
			// Uses the view holder pattern: a row is inflated and its TextViews looked up only
			// once, then the holder is kept as the view's tag and reused when the ListView
			// recycles the row.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moeny_record_recharge, null);
				holder = new Holder();
				holder.type = (TextView) convertView.findViewById(R.id.item_money_record_recharge_type);
				holder.date = (TextView) convertView.findViewById(R.id.item_money_record_recharge_date);
				holder.number = (TextView) convertView.findViewById(R.id.item_money_record_recharge_number);
				holder.money = (TextView) convertView.findViewById(R.id.item_money_record_recharge_money);
				holder.status = (TextView) convertView.findViewById(R.id.item_money_record_recharge_status);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MoneyRecord.RechargeRecord record = list.get(position);
			holder.number.setText("充值单号: " + record.INOUT_NUMBER);
			holder.date.setText(record.INOUT_TIME);
			// The amount is formatted by MathHelper.math2point and suffixed with 元 (yuan).
			holder.money.setText(MathHelper.math2point(record.INOUT_AMOUNT) + "元");
			holder.type.setText(record.INOUT_TYPE);
			// Status codes "0" to "5" map to review and outcome labels, for example "1" becomes
			// "审核通过" (approved). Any other value, such as "7", is shown as received.
			String status = record.INOUT_STATUS;
			if("0".equals(status)) {
				status = "未审核";
			} else if("1".equals(status)) {
				status = "审核通过";
			} else if("2".equals(status)) {
				status = "审核未通过";
			} else if("3".equals(status)) {
				status = "充值失败";
			} else if("4".equals(status)) {
				status = "提现成功";
			} else if("5".equals(status)) {
				status = "提现失败";
			}
			holder.status.setText(status);

			return convertView;
		}

		/**
		 * The adapter is never registered as a click listener in this activity, so this body has
		 * no effect.
		 */
		@Override
		public void onClick(View v) {

		}

		/**
		 * Caches the row's TextViews so getView can skip findViewById on recycled rows.
		 */
		class Holder {
			TextView type;
			TextView date;
			TextView number;
			TextView money;
			TextView status;
		}

	}

	/**
	 * Renders withdrawal rows, adding the bank, the account holder name and the card number to the
	 * fields shown for recharges.
	 */
	class CashAdapter extends BaseAdapter implements View.OnClickListener {
		List<MoneyRecord.RechargeRecord> list;

		public CashAdapter(List<MoneyRecord.RechargeRecord> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The same holder pattern as the recharge adapter, with the cash row layout.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moeny_record_cash, null);
				holder = new Holder();
				holder.number = (TextView) convertView.findViewById(R.id.item_money_record_cash_number);
				holder.date = (TextView) convertView.findViewById(R.id.item_money_record_cash_date);
				holder.bank = (TextView) convertView.findViewById(R.id.item_money_record_cash_bank);
				holder.user = (TextView) convertView.findViewById(R.id.item_money_record_cash_user);
				holder.bankNumber = (TextView) convertView.findViewById(R.id.item_money_record_cash_bankNumber);
				holder.money = (TextView) convertView.findViewById(R.id.item_money_record_cash_money);
				holder.status = (TextView) convertView.findViewById(R.id.item_money_record_cash_status);
				holder.check = (TextView) convertView.findViewById(R.id.item_money_record_cash_check);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			MoneyRecord.RechargeRecord record = list.get(position);
			holder.number.setText("提现单号: " + record.INOUT_NUMBER);
			holder.date.setText(record.INOUT_TIME);
			holder.bank.setText(record.INOUT_BANK);
			holder.user.setText(record.BANKNAME);
			holder.bankNumber.setText(record.BANK_NUMBER);
			holder.money.setText(MathHelper.math2point(record.INOUT_AMOUNT) + "元");
			// Uses the same six-code status mapping as recharge rows, with unknown codes shown as
			// received.
			String status = record.INOUT_STATUS;
			if("0".equals(status)) {
				status = "未审核";
			} else if("1".equals(status)) {
				status = "审核通过";
			} else if("2".equals(status)) {
				status = "审核未通过";
			} else if("3".equals(status)) {
				status = "充值失败";
			} else if("4".equals(status)) {
				status = "提现成功";
			} else if("5".equals(status)) {
				status = "提现失败";
			}
			holder.status.setText(status);
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}

		class Holder {
			TextView number;
			TextView date;
			TextView bank;
			TextView user;
			TextView bankNumber;
			TextView money;
			TextView status;
			TextView check; // 复核状态
		}
	}

	/**
	 * Renders income and expense detail rows from billList, with every money column passed through
	 * math2point.
	 */
	class BillAdapter extends BaseAdapter implements View.OnClickListener {
		List<MoneyRecord.BillRecord> list;

		public BillAdapter(List<MoneyRecord.BillRecord> list) {
			super();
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
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moeny_record_bill, null);
				holder = new Holder();
				holder.number = (TextView) convertView.findViewById(R.id.item_money_record_bill_number);
				holder.date = (TextView) convertView.findViewById(R.id.item_money_record_bill_date);
				holder.income = (TextView) convertView.findViewById(R.id.item_money_record_bill_income);
				holder.out = (TextView) convertView.findViewById(R.id.item_money_record_bill_out);
				holder.balance = (TextView) convertView.findViewById(R.id.item_money_record_bill_balance);
				holder.experience = (TextView) convertView.findViewById(R.id.item_money_record_bill_expirance);
				holder.tag = (TextView) convertView.findViewById(R.id.item_money_record_bill_tag);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MoneyRecord.BillRecord record = list.get(position);
			holder.number.setText("资金明细单号: " + record.CAPITAL_NUMBER);
			// Concatenating with "" turns CAPITAL_TIME into text whatever its type; a null value
			// would display as "null".
			holder.date.setText("" + record.CAPITAL_TIME);
			holder.income.setText(MathHelper.math2point(record.CAPITAL_REVENUE) + "元");
			holder.out.setText(MathHelper.math2point(record.CAPITAL_PAY) + "元");
			holder.balance.setText(MathHelper.math2point(record.CAPITAL_BALANCE) + "元");
			// The COUPONS amount is what fills the experience column.
			holder.experience.setText(MathHelper.math2point(record.COUPONS) + "元");
			// The remark text is shown unformatted in the tag view.
			holder.tag.setText(record.CAPITAL_RMARK);
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}

		class Holder {
			TextView number;
			TextView date;
			TextView income;
			TextView out;
			TextView balance;
			TextView experience;
			TextView tag;
		}
	}

	/**
	 * Renders frozen fund rows from lockList, translating the type and status codes into labels.
	 */
	class LockAdapter extends BaseAdapter implements View.OnClickListener {
		List<MoneyRecord.LockRecord> list;

		public LockAdapter(List<MoneyRecord.LockRecord> list) {
			super();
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moeny_record_lock, null);
				holder = new Holder();
				holder.number = (TextView) convertView.findViewById(R.id.item_money_record_lock_number);
				holder.date = (TextView) convertView.findViewById(R.id.item_money_record_lock_date);
				holder.type = (TextView) convertView.findViewById(R.id.item_money_record_lock_type);
				holder.lockAndUnlock = (TextView) convertView.findViewById(R.id.item_money_record_lock_lockAndUnlock);
				holder.lockTotal = (TextView) convertView.findViewById(R.id.item_money_record_lock_lockTotal);
				holder.experience = (TextView) convertView.findViewById(R.id.item_money_record_lock_experian);
				holder.introduction = (TextView) convertView.findViewById(R.id.item_money_record_lock_introduction);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			MoneyRecord.LockRecord record = list.get(position);
			holder.number.setText("相关单号: " + record.LOCK_NUMBER);
			holder.date.setText("" + record.LOCK_TIME);
			// The lockTotal view shows LOCK_SUM_AMOUNT, while lockAndUnlock below shows the single
			// LOCK_AMOUNT.
			holder.lockTotal.setText(MathHelper.math2point(record.LOCK_SUM_AMOUNT) + "元");
			// Type "1" becomes withdrawal, "2" trade and "3" trial funds. Other codes are shown as
			// received.
			String type = record.LOCK_TYPE;
			if("1".equals(type)) {
				type = "提现";
			} else if("2".equals(type)) {
				type = "交易";
			} else if("3".equals(type)) {
				type = "体验金";
			}
			holder.type.setText(type);
			holder.lockAndUnlock.setText(MathHelper.math2point(record.LOCK_AMOUNT) + "元");
			// Unlike the type mapping, the status has a catch-all: "0" is locked, "1" is unlocked,
			// and anything else, including null or "9", displays as "删除" (deleted).
			String lock = record.LOCK_STATUS;
			if("0".equals(lock)) {
				lock = "锁定";
			} else if("1".equals(lock)) {
				lock = "解锁";
			} else {
				lock = "删除";
			}
			// The lock status label is written into the introduction view.
			holder.introduction.setText(lock);
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}

		class Holder {
			TextView number;
			TextView date;
			TextView type;
			TextView lockAndUnlock;
			TextView lockTotal;
			TextView experience;
			TextView introduction;
		}
	}
}
