/*
 * Lists the user's bound bank cards. A tap picks a card for recharge or cash withdrawal, depending
 * on the operationType extra, and a long press offers unbinding. The list is fetched on every
 * onResume and filtered to bound cards. Each card gets an icon path and limit by matching its bank
 * name against three parallel resource arrays. Unbinding asks for confirmation, sends a request
 * and reloads the list. The add icon, which opens AddBankCardActivity, stays only while no bound
 * card is listed.
 */
package com.welbelor.rongtou.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.account.addBankCard.AddBankCardActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity {
	public static final String OPERATION_TYPE = "operationType";
	public static final String OPERATION_TYPE_RECHARGE = "recharge";
	public static final String OPERATION_TYPE_CASH = "cash";
	public static final String RECHARGE_COUNT_FLAG = "recharge_flag";
	private ListView listView;
	private String operationType = OPERATION_TYPE_RECHARGE;
	private int rechargeCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent, which replaces the recharge
		// default. A row tap then only marks the selection and opens no other screen.
		operationType = getIntent().getStringExtra(OPERATION_TYPE);
		rechargeCount = getIntent().getIntExtra(RECHARGE_COUNT_FLAG, 0);
		setContentView(R.layout.activity_banklist);
		listView = (ListView) findViewById(R.id.activity_banklist_listView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here also refreshes the list after returning from screens started here, such
		// as the add-card screen.
		getBankList();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("我的银行卡");
		setTitleBarRightIcon(R.drawable.add_icon);
		// Parallel arrays: index i of bankName pairs with bankIcon[i] and bankLimit[i], so the
		// three resources must match in length and order. getBankList reads them whenever a list
		// response arrives.
		bankName = getResources().getStringArray(R.array.bankName);
		bankIcon = getResources().getStringArray(R.array.bankIcon);
		bankLimit = getResources().getIntArray(R.array.bankLimit);
	}

	@Override
	protected void onEventTitleBarRightClick(View v) {
		super.onEventTitleBarRightClick(v);
		Intent addBankIntent = new Intent(this, AddBankCardActivity.class);
		startActivity(addBankIntent);
	}

	/**
	 * Asks for confirmation before unbinding. On confirm, the request uses the account and
	 * password from WSDApplication.sessionInfo plus the card id. A success reloads the list so the
	 * unbound card disappears.
	 */
	private void removeBank(final BankInfo bankInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("温馨提示");
		builder.setMessage("是否解除卡号为:\n" + bankInfo.BANK_CARD_NUMBER + "\n 银行卡的绑定?");

		builder.setPositiveButton("解除", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				SessionInfo sessionInfo = WSDApplication.sessionInfo;
				String content = "50002" + sessionInfo.account + "#" + sessionInfo.password + "#" + bankInfo.BANK_CARD_ID;

				mNetworkClient.doRequestData(content, new NetworkClient.Response() {

					@Override
					public void onSuccess(Object data) {
						UIUtil.showToast(mContext, "解除绑定银行卡成功");
						getBankList();
					}

					@Override
					public void onFail(Object data) {
					}

				});
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	private void updateBank(BankInfo bankInfo) {
		Intent intent = new Intent(this, UpdateBankActivity.class);
		intent.putExtra("bankInfo", bankInfo);
		startActivity(intent);
	}

	private void getBankList() {
		SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
		if (sessionInfo != null) {
			// Request body is the code 11010 followed by account, password and the fixed values 1
			// and 100, joined by '#'. Nothing is requested without a stored session.
			String requestContent = "11010" + sessionInfo.account + "#" + sessionInfo.password + "#1#100";
			mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object data) {
					// The response string is parsed into a BankInfo whose BANK_CARD_DATA_SET holds
					// the cards; only entries with BANK_BIND_STATUS "1" are kept.
					BankInfo bankInfo = new Gson().fromJson((String) data, BankInfo.class);
					if (bankInfo != null) {
						List<BankInfo> boundCards = new ArrayList<BankInfo>();
						for (BankInfo b : bankInfo.BANK_CARD_DATA_SET) {
							if ("1".equals(b.BANK_BIND_STATUS)) {
								String name = b.BANK_NAME;
								// Linear search by exact name. A bank missing from the array keeps
								// whatever icon and limit it already had, but is still listed.
								for (int i = 0; i < bankName.length; i++) {
									if (bankName[i].equals(name)) {
										b.bankIcon = String.format("https://www.lender.example/images/baofoo_logo/%s", bankIcon[i]);
										b.bankLimit = bankLimit[i];
										break;
									}
								}
								boundCards.add(b);
							}
						}
						listView.setAdapter(new BankListAdapter(boundCards));
						// The add icon appears only while the filtered list is empty. For example,
						// if one bound card comes back, the icon is removed.
						if (boundCards.size() == 0) {
							setTitleBarRightIcon(R.drawable.add_icon);
						} else {
							setTitleBarRightIcon(null);
						}
					}
				}

				@Override
				public void onFail(Object data) {

				}
			});
		}
	}

	/**
	 * Adapter and listener for every row; the bankInfo field tracks the single selected card
	 * across taps.
	 */
	class BankListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

		AlertDialog alert;

		List<BankInfo> list = null;

		final CharSequence[] items = { "解除银行卡绑定" };

		BankInfo bankInfo;

		public BankListAdapter(List<BankInfo> list) {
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
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_banklist, null);
				holder = new Holder();
				holder.title = (TextView) convertView.findViewById(R.id.item_banklist_title);
				holder.number = (TextView) convertView.findViewById(R.id.item_banklist_number);
				holder.chunck = (TextView) convertView.findViewById(R.id.item_banklist_chunck);
				holder.selected = convertView.findViewById(R.id.item_banklist_selected);
				holder.parent = convertView.findViewById(R.id.item_banklist_parent);
				holder.image_placer = (ImageView) convertView.findViewById(R.id.image_placer);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final BankInfo childInfo = list.get(position);

			ImageLoader.getInstance().displayImage(childInfo.bankIcon, holder.image_placer);
			holder.title.setText(childInfo.BANK_NAME);
			// only the last four digits of the card number are shown
			String code = childInfo.BANK_CARD_NUMBER.substring(childInfo.BANK_CARD_NUMBER.length() - 4);
			// For example, a number ending in 5678 shows as ****5678. The number needs at least
			// four characters for the substring start to be valid.
			holder.number.setText("****" + code);
			holder.chunck.setText(childInfo.BANK_OPEN_ACCOUNT);

			// The row carries its BankInfo as a tag so the shared click and long-click handlers
			// know which card was hit.
			holder.parent.setTag(childInfo);
			holder.parent.setOnClickListener(this);
			holder.parent.setOnLongClickListener(this);
			if (childInfo.isSelected) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class Holder {
			TextView title, number, chunck;
			View selected;
			View parent;
			ImageView image_placer;
		}

		@Override
		public boolean onLongClick(final View v) {
			// A one-item menu; choosing it passes the row's card to removeBank, which asks again
			// for confirmation.
			alert = new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
					removeBank((BankInfo) v.getTag());
				}
			}).create();
			alert.show();
			// Returning true consumes the long press, so the ordinary click handler does not also
			// fire.
			return true;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.item_banklist_parent) {
				// Clears the previous selection before marking the tapped card, so at most one
				// isSelected flag is set. notifyDataSetChanged then redraws the marks.
				if (bankInfo != null)
					bankInfo.isSelected = false;

				bankInfo = (BankInfo) v.getTag();
				bankInfo.isSelected = true;
				notifyDataSetChanged();

				if (OPERATION_TYPE_RECHARGE.equals(operationType)) {
					Intent rechargeIntent = new Intent(mContext, RechargeActivity.class);
					rechargeIntent.putExtra(RECHARGE_COUNT_FLAG, rechargeCount);
					rechargeIntent.putExtra("bankInfo", bankInfo);
					BankListActivity.this.startActivity(rechargeIntent);
				} else if (OPERATION_TYPE_CASH.equals(operationType)) {
					Intent cashIntent = new Intent(mContext, CashActivity.class);
					cashIntent.putExtra("bankInfo", bankInfo);
					BankListActivity.this.startActivity(cashIntent);
				}
			}
		}
	}

	AlertDialog alertDialog;

	private String[] bankName, bankIcon;
	private int[] bankLimit;
}
