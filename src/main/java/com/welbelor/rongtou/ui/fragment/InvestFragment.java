/*
 * Shows a list of financing offers loaded from the network, with a drop-down popup for filtering
 * them. In onCreate the fragment registers a filter callback with MainActivity. The first call to
 * that callback builds the popup and wires four radio groups, whose listeners write codes into the
 * type, income, money and status fields. The popup's submit button and every onResume call
 * getFinanceList, which joins those codes into a '#'-separated request and replaces the shared
 * list when a response arrives. FinanceAdapter draws that list, picks one of three buttons for
 * each row, and sends taps to the login, purchase or detail screens.
 */
package com.welbelor.rongtou.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.ui.InvestOperationActivity;
import com.welbelor.rongtou.ui.LoginActivity;
import com.welbelor.rongtou.ui.MainActivity;
import com.welbelor.rongtou.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class InvestFragment extends BaseFragment {

	private View mViewFragment;
	private ListView listView;
	/**
	 * The adapter and the request callback share this list, so it must only be changed on the UI
	 * thread and followed by notifyDataSetChanged.
	 */
	private List<FinanceInfo> list = new ArrayList<>();
	private FinanceAdapter financeAdapter = new FinanceAdapter();

	private PopupWindow mPopupWindow;
	/**
	 * Filter codes start as "all" and keep the last choice between popup openings, because the
	 * popup is built once and reused.
	 */
	private String type="all";
	private String income="all";
	private String money="all";
	private String status="all"; // 标的状态
	/**
	 * Stays null until the first filter request inflates the popup; every check listener looks up
	 * buttons through it, so the listeners can only fire after that.
	 */
	View popupView;

	/**
	 * 初始化筛选条件
	 * 类型
	 */
	private void initTypeView(View popupView){

		// Called with the popupView field itself, so this lookup and the other init methods search
		// the same inflated layout.
		for(int i=0;i<typeArrays.length;i++){
			RadioButton financeType = (RadioButton)popupView.findViewById(typeArrays[i]);
			financeType.setOnCheckedChangeListener(typeCheckListener);
		}
	}
	/**
	 * 收益率
	 */
	private void initIncomeView(){

		for(int i=0;i<incomeArrays.length;i++){
			RadioButton rateRB = (RadioButton)popupView.findViewById(incomeArrays[i]);
			rateRB.setOnCheckedChangeListener(incomeCheckListener);
		}
	}
	/**
	 * 投资额
	 */
	private void initMoneyView(){

		for(int i=0;i<moneyArrays.length;i++){
			RadioButton rateRB = (RadioButton)popupView.findViewById(moneyArrays[i]);
			rateRB.setOnCheckedChangeListener(moneyCheckListener);
		}
	}
	/**
	 * 标的状态
	 */
	private void initStatusView(){

		for(int i=0;i<statusArrays.length;i++){
			RadioButton statusRB = (RadioButton)popupView.findViewById(statusArrays[i]);
			statusRB.setOnCheckedChangeListener(statusCheckListener);
		}
	}


	/** 类型，选中效果 **/
	int[] typeArrays = new int[]{R.id.item_home_filter_radioButton_type_all,R.id.item_home_filter_radioButton_type_hwzyb,R.id.item_home_filter_radioButton_type_yszkrzb,R.id.item_home_filter_radioButton_type_zqzrb,R.id.item_home_filter_radioButton_type_tyb};
	/**
	 * Makes the loose radio buttons behave as a single-choice group: it unchecks every button in
	 * typeArrays, then re-checks the source if it was just checked. The code then follows the
	 * source's id, so the fifth button sends "5" while the fourth sends "3".
	 */
	private CompoundButton.OnCheckedChangeListener typeCheckListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			for(int i=0;i<typeArrays.length;i++){
				RadioButton financeType = (RadioButton)popupView.findViewById(typeArrays[i]);
				financeType.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int checkedId = buttonView.getId();
			if(typeArrays[0]==checkedId){
				type="all";
			}else if(typeArrays[1]==checkedId){
				type="1";
			}else if(typeArrays[2]==checkedId){
				type="2";
			}else if(typeArrays[3]==checkedId){
				type="3";
			}else if(typeArrays[4]==checkedId){
				type="5";
			}

		}};

	/** 收益率，选中效果 **/
	int[] incomeArrays = new int[]{R.id.item_home_filter_radioButton_income_all,R.id.item_home_filter_radioButton_income_57,R.id.item_home_filter_radioButton_income_78,R.id.item_home_filter_radioButton_income_8p};
	/**
	 * Uses the same uncheck-all-then-recheck pattern as the type group; the four buttons map in
	 * order to "all", "1", "2" and "3".
	 */
	private CompoundButton.OnCheckedChangeListener incomeCheckListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			for(int i=0;i<incomeArrays.length;i++){
				RadioButton rateRB = (RadioButton)popupView.findViewById(incomeArrays[i]);
				rateRB.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int checkedId = buttonView.getId();
			if(incomeArrays[0]==checkedId){
				income="all";
			}else if(incomeArrays[1]==checkedId){
				income="1";
			}else if(incomeArrays[2]==checkedId){
				income="2";
			}else if(incomeArrays[3]==checkedId){
				income="3";
			}
		}};

	/** 投资额，选中效果 **/
	int[] moneyArrays = new int[]{R.id.item_home_filter_radioButton_money_all,R.id.item_home_filter_radioButton_money_1w,R.id.item_home_filter_radioButton_money_1w5w,R.id.item_home_filter_radioButton_money_5w10w,R.id.item_home_filter_radioButton_money_10wp};
	/**
	 * Uses the same pattern over the five money buttons, which map in order to "all" and "1" to
	 * "4".
	 */
	private CompoundButton.OnCheckedChangeListener moneyCheckListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			for(int i=0;i<moneyArrays.length;i++){
				RadioButton moneyRB = (RadioButton)popupView.findViewById(moneyArrays[i]);
				moneyRB.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int checkedId = buttonView.getId();
			if(moneyArrays[0]==checkedId){
				money="all";
			}else if(moneyArrays[1]==checkedId){
				money="1";
			}else if(moneyArrays[2]==checkedId){
				money="2";
			}else if(moneyArrays[3]==checkedId){
				money="3";
			}else if(moneyArrays[4]==checkedId){
				money="4";
			}
		}};

	/** 标的，选中效果 **/
	int[] statusArrays = new int[]{R.id.item_home_filter_radioButton_status_all,R.id.item_home_filter_radioButton_status_fsgp,R.id.item_home_filter_radioButton_status_wbfk};
	/**
	 * Only three status choices exist; the second sends "4" and the third sends "6", and "6" is
	 * also the state that the adapter shows as repaying.
	 */
	private CompoundButton.OnCheckedChangeListener statusCheckListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			for(int i=0;i<statusArrays.length;i++){
				RadioButton statusRB = (RadioButton)popupView.findViewById(statusArrays[i]);
				statusRB.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int checkedId = buttonView.getId();
			if(statusArrays[0]==checkedId){
				status="all";
			}else if(statusArrays[1]==checkedId){
				status="4";
			}else if(statusArrays[2]==checkedId){
				status="6";
			}
		}};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity)mBaseActivity).setInvestFilterListener(new MainActivity.InvestFilterListener() {
			@Override
			public void onFilter(View anchor) {
				if(mPopupWindow==null){
					popupView = getActivity().getLayoutInflater().inflate(R.layout.item_home_filter, null);
					// The popup is focusable and touchable outside so that a tap elsewhere closes
					// it; the background drawable is set with it.
					mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,  true);
					mPopupWindow.setTouchable(true);
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.text_color_low)));

					mPopupWindow.showAsDropDown(anchor);

					// Submitting sends a new request with the current filter fields, then closes
					// the popup, without resetting any choice.
					popupView.findViewById(R.id.item_home_filter_submit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getFinanceList();
							mPopupWindow.dismiss();
						}
					});

					initTypeView(popupView);
					initIncomeView();
					initMoneyView();
					initStatusView();

				}else{
					// Reopens the same popup instance, so its radio buttons still show the earlier
					// choices and match the stored codes.
					mPopupWindow.showAsDropDown(anchor);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated only once and reused when the view is created again; the adapter
		// is still attached again on every call.
		if(mViewFragment==null){
			mViewFragment = inflater.inflate(R.layout.fragment_invest, container, false);
			listView = (ListView)mViewFragment.findViewById(R.id.fragment_invest_listView);
		}
		listView.setAdapter(financeAdapter);
		return mViewFragment;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from the detail or purchase screen shows fresh
		// amounts.
		getFinanceList();
	}
	private void getFinanceList(){
		list.clear();
		financeAdapter.notifyDataSetChanged();
		// With the defaults the request is "200011#100#all#all#all#all"; with type "3" and status
		// "4" it becomes "200011#100#3#all#4#all". Note that status comes before money.
		String requestContent = "200011#100#"+type+"#"+income+"#"+status+"#"+money;

		mBaseActivity.mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {

			@Override
			public void onSuccess(Object response) {
				// The whole response is parsed as one FinanceInfo whose FINANCING_DATA_SET holds
				// the rows. If the result is null, or the call fails, the list stays empty because
				// it was cleared before the request.
				FinanceInfo info = new Gson().fromJson(response.toString(), FinanceInfo.class);
				if(info!=null){
					list.clear();
					list.addAll(info.FINANCING_DATA_SET);
					financeAdapter.notifyDataSetChanged();
				}

			}
			@Override
			public void onFail(Object response) {
			}
		});

	}
	/**
	 * Reads the outer list directly and acts as the click listener for its rows, finding the item
	 * through the FinanceInfo stored in each clicked view's tag.
	 */
	class FinanceAdapter extends BaseAdapter implements View.OnClickListener {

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
			// Inflates a row only when no recycled view is supplied, and caches its child views in
			// a Holder that is kept as the row's tag.
			if(convertView==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.invest_item, null);
				holder = new Holder();
				holder.layout = convertView.findViewById(R.id.invest_item_layout);
				holder.title = (TextView) convertView.findViewById(R.id.invest_item_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.invest_item_description);
				holder.progress = (DonutProgress) convertView.findViewById(R.id.invest_item_donut_progress);
				holder.apply = (Button) convertView.findViewById(R.id.invest_item_apply);
				holder.applyCompleted = (Button) convertView.findViewById(R.id.invest_item_apply_completed);
				holder.repaymenting = (Button) convertView.findViewById(R.id.invest_item_repaymenting);
				holder.rate = (TextView) convertView.findViewById(R.id.invest_item_rate);
				holder.day = (TextView) convertView.findViewById(R.id.invest_item_day);
				holder.amount = (TextView) convertView.findViewById(R.id.invest_item_amount);
				holder.syje = (TextView) convertView.findViewById(R.id.invest_item_syje);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			FinanceInfo info = list.get(position);
			// The tag and listener are set again on every bind because a recycled row may now show
			// a different item.
			holder.layout.setTag(info);
			holder.layout.setOnClickListener(this);

			holder.title.setText(info.FINANCING_TITLE);
			holder.subTitle.setText("低风险, "+(int)info.MINMONEY+"元起购");
			holder.rate.setText(info.ANNUAL_INTEREST_RATE+"%");
			holder.day.setText(info.FINANCING_DEADLINE);
			holder.amount.setText((int)info.FINANCING_AMOUNT+"元");

			// Gives the percentage invested; for example, 30000 invested of 100000 gives 0.3 ×
			// 100, which becomes 30.
			holder.progress.setProgress((int)(info.INVESTMENT_AMOUNT/info.FINANCING_AMOUNT*100));

			// 判断剩余金额状态
			double remainingAmount = info.FINANCING_AMOUNT-info.INVESTMENT_AMOUNT;
			// The remaining amount is cut to a whole number for display; 100000 − 30000 is shown
			// as "70000元".
			holder.syje.setText((int)remainingAmount+"元");

			String financingState = info.FINANCING_STATE;

			// State "6" shows only the repaying button. Otherwise a row with nothing left shows
			// the completed button, and any positive remainder shows the apply button.
			if("6".equals(financingState)){
				holder.apply.setVisibility(View.GONE);
				holder.applyCompleted.setVisibility(View.GONE);
				holder.repaymenting.setVisibility(View.VISIBLE);
			}else{
				holder.repaymenting.setVisibility(View.GONE);
				if(remainingAmount<=0){
					holder.apply.setVisibility(View.GONE);
					holder.applyCompleted.setVisibility(View.VISIBLE);
				}else{
					holder.apply.setVisibility(View.VISIBLE);
					holder.applyCompleted.setVisibility(View.GONE);
					holder.apply.setTag(info);
					// The apply button gets its tag and listener only when it is shown, so hidden
					// buttons in recycled rows keep stale values but cannot be tapped.
					holder.apply.setOnClickListener(this);
				}
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==R.id.invest_item_apply){// 申请

				// Buying needs a session; with none the user goes to the login screen and the
				// chosen item is not carried along.
				if (WSDApplication.sessionInfo==null){
					startActivity(new Intent(mBaseActivity,LoginActivity.class));
				}else{
					FinanceInfo info = (FinanceInfo) v.getTag();
					Intent intent = new Intent(getActivity(),InvestOperationActivity.class);
					intent.putExtra("financeInfo", info);
					startActivity(intent);
				}

			}else if(id==R.id.invest_item_layout){// 查看详情
				// Opening the details needs no session check, unlike the apply button.
				FinanceInfo info = (FinanceInfo) v.getTag();
				Intent intent = new Intent(getActivity(),InvestDetailActivity.class);
				intent.putExtra("financeInfo", info);
				startActivity(intent);
			}
		}


	}
	/**
	 * Holds the looked-up child views of one row, so that rebinding a recycled row skips the
	 * findViewById calls.
	 */
	class Holder {
		TextView title,subTitle;
		TextView rate,day,amount,syje;// 利率, 期限，金额,剩余
		View layout;
		DonutProgress progress;
		Button apply;
		Button applyCompleted;
		Button repaymenting;
	}
}
