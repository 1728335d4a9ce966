/*
 * Shows the home screen: a banner pager over a fixed image list and a list of financing offers
 * fetched from the server. Four filter strings (type, income, money, status) start as "all" and
 * are joined into one '#'-separated request in getFinanceList. The Gson-parsed rows replace the
 * contents of financeInfoList, which HomeAdapter reads directly. Type is picked from a radio group
 * in the fragment's own layout and refetches at once. The other three filters live in a popup that
 * MainActivity opens, and apply on its submit button. Rows open the detail screen, or the invest
 * screen after login and ownership checks.
 */
package com.welbelor.rongtou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.InvestDetailActivity;
import com.welbelor.rongtou.ui.InvestOperationActivity;
import com.welbelor.rongtou.ui.MainActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class HomeFragment extends BaseFragment {

	private ListView listView;
	private HomeAdapter adapter;
	private View mViewFragment;
	/**
	 * The same list object is handed to HomeAdapter, so getFinanceList refreshes rows by clearing
	 * and refilling it in place rather than replacing the adapter.
	 */
	private List<FinanceInfo> financeInfoList = new ArrayList<FinanceInfo>();
	ViewPager viewPager;// 轮播图
	CircleIndicator circleIndicator;// 小圆圈

	private RadioGroup radioGroup;
	private PopupWindow mPopupWindow;
	View popupView;
	/**
	 * Each filter holds either "all" or a numeric code set by the check listeners below. The value
	 * is sent as-is in the request string.
	 */
	private String type = "all";
	private String income="all";
	private String money="all";
	private String status="all";
	
	/**
	 * Position in this array decides the type code: index 0 gives "all", 1 to 3 give "1" to "3",
	 * and index 4 gives "5". Reordering the ids changes which code each button sends.
	 */
	int[] typeArrays = new int[] {R.id.item_home_filter_radioButton_type_all,R.id.item_home_filter_radioButton_type_hwzyb,R.id.item_home_filter_radioButton_type_yszkrzb,
			R.id.item_home_filter_radioButton_type_zqzrb,R.id.item_home_filter_radioButton_type_tyb};
	private CompoundButton.OnCheckedChangeListener typeCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			for(int i=0;i<typeArrays.length;i++){
				RadioButton radioButton = (RadioButton) popupView.findViewById(typeArrays[i]);
				radioButton.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int id = buttonView.getId();
			if(typeArrays[0]==id){
				type="all";
			}else if(typeArrays[1]==id){
				type="1";
			}else if(typeArrays[2]==id){
				type="2";
			}else if(typeArrays[3]==id){
				type="3";
			}else if(typeArrays[4]==id){
				type="5";
			}
		}
	};
	
	/**
	 * Index 0 gives "all" and indexes 1 to 3 give codes "1" to "3". The if-chain in
	 * incomeCheckListener depends on this order.
	 */
	int[] incomeArrays = new int[] {R.id.item_home_filter_radioButton_income_all,R.id.item_home_filter_radioButton_income_57,R.id.item_home_filter_radioButton_income_78,
			R.id.item_home_filter_radioButton_income_8p};
	/**
	 * Clears every income button, then re-checks the button that fired if it was turning on, so
	 * the touched button ends up checked. Its id then selects the code. Requires popupView to be
	 * inflated, since the buttons are looked up in it.
	 */
	private CompoundButton.OnCheckedChangeListener incomeCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			for(int i=0;i<incomeArrays.length;i++){
				RadioButton radioButton = (RadioButton) popupView.findViewById(incomeArrays[i]);
				radioButton.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int id = buttonView.getId();
			if(incomeArrays[0]==id){
				income="all";
			}else if(incomeArrays[1]==id){
				income="1";
			}else if(incomeArrays[2]==id){
				income="2";
			}else if(incomeArrays[3]==id){
				income="3";
			}
		}
	};
	
	/**
	 * Index 0 gives "all" and indexes 1 to 4 give codes "1" to "4", matched positionally by
	 * moneyCheckListener.
	 */
	int[] moneyArrays = new int[] {R.id.item_home_filter_radioButton_money_all,R.id.item_home_filter_radioButton_money_1w,R.id.item_home_filter_radioButton_money_1w5w,
			R.id.item_home_filter_radioButton_money_5w10w,R.id.item_home_filter_radioButton_money_10wp};
	private CompoundButton.OnCheckedChangeListener moneyCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			for(int i=0;i<moneyArrays.length;i++){
				RadioButton radioButton = (RadioButton) popupView.findViewById(moneyArrays[i]);
				radioButton.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int id = buttonView.getId();
			if(moneyArrays[0]==id){
				money="all";
			}else if(moneyArrays[1]==id){
				money="1";
			}else if(moneyArrays[2]==id){
				money="2";
			}else if(moneyArrays[3]==id){
				money="3";
			}else if(moneyArrays[4]==id){
				money="4";
			}
		}
	};
	
	/**
	 * Index 0 gives "all", index 1 gives "4" and index 2 gives "6". Code "6" is also the state
	 * that getView shows with the repaying badge.
	 */
	int[] statusArrays = new int[] {R.id.item_home_filter_radioButton_status_all,R.id.item_home_filter_radioButton_status_fsgp,R.id.item_home_filter_radioButton_status_wbfk};
	private CompoundButton.OnCheckedChangeListener statusCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			for(int i=0;i<statusArrays.length;i++){
				RadioButton radioButton = (RadioButton) popupView.findViewById(statusArrays[i]);
				radioButton.setChecked(false);
			}
			if(isChecked){
				buttonView.setChecked(true);
			}
			int id = buttonView.getId();
			if(statusArrays[0]==id){
				status="all";
			}else if(statusArrays[1]==id){
				status="4";
			}else if(statusArrays[2]==id){
				status="6";
			}
		}
	};
	
	
	/**
	 * Unlike the popup filters, the type radio group sits in the fragment layout and fetches as
	 * soon as the selection changes. The id is read back from the group and mapped with the same
	 * positions as typeArrays.
	 */
	private void initTypeView(View view){
		radioGroup = (RadioGroup) view.findViewById(R.id.item_home_filter_radioGroup_type);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {//int checkedId当前选中的radioButton
				int id = group.getCheckedRadioButtonId();
				if(typeArrays[0]==id){
					type="all";
				}else if(typeArrays[1]==id){
					type="1";
				}else if(typeArrays[2]==id){
					type="2";
				}else if(typeArrays[3]==id){
					type="3";
				}else if(typeArrays[4]==id){
					type="5";
				}
				// Depends on the adapter existing. onCreateView calls initAdapter right after this
				// method, before any user change can fire the listener.
				getFinanceList();
			}
		});
	}
	/**
	 * Only valid after popupView has been inflated. onFilter calls this, along with the money and
	 * status versions, right after building the popup.
	 */
	private void initIncomeView(){
		for(int i=0;i<incomeArrays.length;i++){
			RadioButton radioButton = (RadioButton) popupView.findViewById(incomeArrays[i]);
			radioButton.setOnCheckedChangeListener(incomeCheckListener);
		}
	}
	private void initMoneyView(){
		for(int i=0;i<moneyArrays.length;i++){
			RadioButton radioButton = (RadioButton) popupView.findViewById(moneyArrays[i]);
			radioButton.setOnCheckedChangeListener(moneyCheckListener);
		}
	}
	private void initStatusView(){
		for(int i=0;i<statusArrays.length;i++){
			RadioButton radioButton = (RadioButton) popupView.findViewById(statusArrays[i]);
			radioButton.setOnCheckedChangeListener(statusCheckListener);
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity) mBaseActivity).setHomeFilterListener(new MainActivity.HomeFilterListener() {
			@Override
			public void onFilter(View view) {
				// The popup is built once on the first filter tap and then reused. Its radio
				// buttons therefore keep their earlier selections between openings.
				if(mPopupWindow == null){
					popupView = getActivity().getLayoutInflater().inflate(R.layout.item_home_filter, null);
					// The last argument makes the popup focusable.
					mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
					mPopupWindow.setTouchable(true); 
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.text_color_low)));
					mPopupWindow.showAsDropDown(view);

					// The filter fields are already updated by the check listeners, so submit only
					// refetches and closes. A choice made without submitting is still sent by the
					// next type change or onResume fetch.
					popupView.findViewById(R.id.item_home_filter_submit).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							getFinanceList();
							mPopupWindow.dismiss();
						}
					});

					// The type section is hidden here because type is chosen through the
					// fragment's own radio group.
					popupView.findViewById(R.id.item_home_filter_type_layout).setVisibility(View.GONE);
					initIncomeView();
					initMoneyView();
					initStatusView();
				}else{
					mPopupWindow.showAsDropDown(view);
				}
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is cached, so the list, pager, adapter and type listener are set up
		// only once, even when onCreateView runs again.
		if(mViewFragment==null){
			mViewFragment = inflater.inflate(R.layout.fragment_home,container, false);
			listView = (ListView) mViewFragment.findViewById(R.id.fragment_home_listView);
			viewPager = (ViewPager) mViewFragment.findViewById(R.id.fragment_home_viewPager);
			circleIndicator =  (CircleIndicator)mViewFragment.findViewById(R.id.fragment_home_viewPagerIndicator);
			initTypeView(mViewFragment);
			initAdapter();
			getViewPagerImages();
		}
		return mViewFragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so returning from the invest or detail screens shows updated
		// amounts.
		getFinanceList();
	}

	/**
	 * Creates the adapter once and attaches it to the list. Later calls only notify, because the
	 * adapter reads the shared list.
	 */
	private void initAdapter(){
		if (adapter==null) {
			adapter = new HomeAdapter(financeInfoList);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * 获取查看融资信息列表
	 */
	private void getFinanceList(){
		// The list is emptied and shown empty before the request. If the request fails, or the
		// body parses to null, the list stays empty.
		financeInfoList.clear();
		adapter.notifyDataSetChanged();

		// Order is type, income, status, money. For example, type "2", income "1", status "4" and
		// money "3" give "200011#300#2#1#4#3". With all defaults the string is
		// "200011#300#all#all#all#all".
		String content = "200011#300#"+type+"#"+income+"#"+status+"#"+money;
		new NetworkClient(getActivity()).doRequestData(content, new NetworkClient.Response() {

			@Override
			public void onSuccess(Object response) {
				// The whole response text is parsed into a single FinanceInfo whose
				// FINANCING_DATA_SET holds the rows. initAdapter runs whether or not parsing
				// produced an object.
				FinanceInfo info = new Gson().fromJson(response.toString(), FinanceInfo.class);
				if(info!=null) {
					// Cleared again so that two answers in flight do not both add their rows.
					financeInfoList.clear();
					financeInfoList.addAll(info.FINANCING_DATA_SET);
				}
				initAdapter();
			}

			@Override
			public void onFail(Object response) {

			}
		});
	}

	/**
	 * 查看用户详细信息
	 */
	private void getUserInfo(){
		SessionInfo session = DBHelper.getInstance(getActivity()).getSessionInfo();
		if(session!=null){
			String account = session.account;
			String password = session.password;
			String data= "11000"+account+"#"+password;
			new NetworkClient(getActivity()).isWaitingShow(false).doRequestData(data, new NetworkClient.Response() {

				@Override
				public void onSuccess(Object response) {
					UIUtil.i("","成功获取用户信息==>"+response);
					WSDApplication.setUserInfo((String) response);
				}

				@Override
				public void onFail(Object response) {

				}
			});
		}
	}
	/**
	 * 首页横幅
	 */
	private String[] IMAGES = new String[]{
			"http://www.finance-app.example/appBanner/banner_1.jpg",
			"http://www.finance-app.example/appBanner/banner_2.jpg",
			"http://www.finance-app.example/appBanner/banner_3.jpg",
			"http://www.finance-app.example/appBanner/banner_4.jpg",
			"http://www.finance-app.example/appBanner/banner_5.jpg"
	};
	/**
	 * The indicator is bound after the adapter is set, so it can read the page count from the
	 * pager.
	 */
	private void initViewPager(String[] images){
		ImageAdapter adapter = new ImageAdapter(getActivity(), images);
		viewPager.setAdapter(adapter);
		circleIndicator.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if(position == images.length-1){

				}
			}
		});
	}
	private void getViewPagerImages() {
		initViewPager(IMAGES);
	}

	/**
	 * Makes a fresh ImageView for each page and loads its image through
	 * WSDApplication.displayImage. The view itself is returned as the page key, which is why
	 * isViewFromObject compares by identity and destroyItem removes that same view.
	 */
	class ImageAdapter extends PagerAdapter{
		Context context;
		String[] IMAGES;
		ImageAdapter(Context context,String[] IMAGES){
			this.context = context;
			this.IMAGES = IMAGES;
		}
		@Override
		public int getCount() {
			return IMAGES.length;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			WSDApplication.displayImage(IMAGES[position], imageView);
			container.addView(imageView, 0);
			return imageView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Binds offer rows from the shared list. It also acts as the click listener for the apply and
	 * detail views, telling them apart by view id and reading the row's FinanceInfo from the view
	 * tag.
	 */
	class HomeAdapter extends BaseAdapter implements View.OnClickListener {
		List<FinanceInfo> list;

		public HomeAdapter(List<FinanceInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Subviews are found once per inflated row and kept in a Holder stored as the row's
			// tag. Recycled rows reuse them instead of searching again.
			Holder holder = null;
			if(convertView ==null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_home, null);
				holder = new Holder();
				holder.title = (TextView)convertView.findViewById(R.id.item_home_recommend_title);
				holder.apply = convertView.findViewById(R.id.item_home_recommend_apply);
				holder.applyCompleted = convertView.findViewById(R.id.item_home_recommend_applyCompleted);
				holder.repaymenting = convertView.findViewById(R.id.item_home_recommend_repaymenting);
				holder.rate = (TextView)convertView.findViewById(R.id.item_home_recommend_rate);
				holder.progress = (DonutProgress) convertView.findViewById(R.id.item_home_donut_progress);
				holder.money = (TextView)convertView.findViewById(R.id.item_home_recommend_invsetMoney);
				holder.buyCount = (TextView)convertView.findViewById(R.id.item_home_recommend_buyCount);
				holder.day = (TextView)convertView.findViewById(R.id.item_home_recommend_day);
				holder.detailView = convertView.findViewById(R.id.item_home_recommend_detailView);
				// The detail listener is attached only when the row is first inflated. Its tag is
				// refreshed on every bind near the end of getView, so recycled rows open the right
				// offer.
				holder.detailView.setOnClickListener(this);
				holder.tag = (TextView)convertView.findViewById(R.id.fragment_invest_item_icon);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}

			FinanceInfo info = list.get(position);
			// Codes "1" to "5" map to fixed labels, with "4" and "5" sharing one label. A null or
			// unknown code leaves the label empty, because equals is called on the literal.
			String type = info.FINANCING_TYPE;
			String textType = "";
			if("1".equals(type)){
				textType = "货物质押标";
			}else if("2".equals(type)){
				textType = "应收账款融资标";
			}else if("3".equals(type)){
				textType = "债权转让标";
			}else if("4".equals(type)){
				textType = "体验标";
			}else if("5".equals(type)){
				textType = "体验标";
			}
			holder.tag.setText(textType);
			holder.title.setText(info.FINANCING_TITLE);
			holder.rate.setText(info.ANNUAL_INTEREST_RATE+"%");

			// Progress is the invested share of the total amount, scaled by 100 and cast to int
			// for the donut.
			holder.progress.setProgress((int)(info.INVESTMENT_AMOUNT / info.FINANCING_AMOUNT * 100));

			holder.day.setText(info.FINANCING_DEADLINE);
			holder.money.setText(MathHelper.math0point(info.FINANCING_AMOUNT)+"元");
			holder.buyCount.setText("已投"+(int)info.INVESTMENT_AMOUNT+"元");


			// State "6" shows only the repaying badge, whatever the amounts. Otherwise an offer
			// whose invested amount has reached the total shows the completed badge, and any other
			// offer shows the apply button carrying this row's FinanceInfo.
			String status = info.FINANCING_STATE;
			if("6".equals(status)){
				holder.apply.setVisibility(View.GONE);
				holder.applyCompleted.setVisibility(View.GONE);
				holder.repaymenting.setVisibility(View.VISIBLE);
			}else{
				holder.repaymenting.setVisibility(View.GONE);
				if ((info.FINANCING_AMOUNT - info.INVESTMENT_AMOUNT)<=0) {//满标了,申请购买不显示，显示已满标
					holder.apply.setVisibility(View.GONE);
					holder.applyCompleted.setVisibility(View.VISIBLE);
				}else{
					holder.apply.setVisibility(View.VISIBLE);
					holder.applyCompleted.setVisibility(View.GONE);
					holder.apply.setTag(info);
					holder.apply.setOnClickListener(this);
				}
			}
			holder.detailView.setTag(info);
			return convertView;
		}

		/**
		 * Apply sends logged-out users to login first. A logged-in user whose id equals the
		 * offer's BASE_USER_INFO_ID gets a toast instead of the invest screen. Both branches pass
		 * the tagged FinanceInfo as the "financeInfo" extra.
		 */
		@Override
		public void onClick(View view) {
			if(view.getId() == R.id.item_home_recommend_apply){
				if(NetworkClient.isLoginRequired()){
					NetworkClient.toLoginPager(getActivity());
				}else{
					FinanceInfo info = (FinanceInfo)view.getTag();
					//判断是否是自己的项目
					if(info.BASE_USER_INFO_ID==WSDApplication.userInfo.BASE_USER_INFO_ID){
						UIUtil.showToast(mBaseActivity, "不能投资自己的项目");
					}else{
						Intent intent = new Intent(getActivity(),InvestOperationActivity.class);
						intent.putExtra("financeInfo", info);
						startActivity(intent);
					}
				}
			}else if(view.getId()==R.id.item_home_recommend_detailView){
				FinanceInfo info = (FinanceInfo)view.getTag();
				Intent intent = new Intent(getActivity(), InvestDetailActivity.class);
				intent.putExtra("financeInfo", info);
				startActivity(intent);
			}
		}
	}

	/**
	 * Holds one row's looked-up subviews so that getView can rebind them without searching again.
	 */
	class Holder{
		TextView title;
		View apply,applyCompleted,repaymenting;
		TextView rate;
		DonutProgress progress;
		TextView money;
		TextView buyCount;
		TextView day;
		View detailView;
		TextView tag;
	}

}
