/*
 * Shows the logged-in user's account summary and routes taps to the account screens. onCreateView
 * inflates and wires the layout once, keeping it in mViewFragment, and offers a login dialog
 * whenever a login is required. onResume then requests user data with the stored session and
 * stores the reply in WSDApplication, and fillData copies that data into the labels. Every click
 * passes the same login check before it is dispatched by view id.
 */
package com.welbelor.rongtou.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.ui.account.AccountManagerActivity;
import com.welbelor.rongtou.ui.account.FinancingManagerActivity;
import com.welbelor.rongtou.ui.account.InvestmentManagerActivity;
import com.welbelor.rongtou.ui.account.MoneyActivity;
import com.welbelor.rongtou.ui.account.RepaymentActivity;
import com.welbelor.rongtou.ui.account.ValidateIdentifyActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

/**
 *我的容投Fragment
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener {
	private View mViewFragment;
	/**
	 * Labels filled by fillData from WSDApplication.userInfo: the login name, five amounts
	 * suffixed with 元, and the app version.
	 */
	private TextView validateIdentifyView, nameView, zzc, kyzj, sdzj, tyjzhye, ztzj, version;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls, so finding views and setting listeners happen
		// once and later calls return the same view.
		if (mViewFragment == null) {
			mViewFragment = inflater.inflate(R.layout.fragment_account, container, false);
			// 设置验证身份事件
			validateIdentifyView = (TextView) mViewFragment.findViewById(R.id.fragment_account_bindingId);
			validateIdentifyView.setOnClickListener(this);
            //点击余额时进入零钱管理
            mViewFragment.findViewById(R.id.fragment_account_money).setOnClickListener(this);

			nameView = (TextView) mViewFragment.findViewById(R.id.fragment_account_name);
			zzc =  (TextView) mViewFragment.findViewById(R.id.fragment_account_zzc);
			kyzj = (TextView) mViewFragment.findViewById(R.id.fragment_account_kyzj);
			sdzj = (TextView) mViewFragment.findViewById(R.id.fragment_account_sdzj);
			tyjzhye = (TextView) mViewFragment.findViewById(R.id.fragment_account_tyjzhye);
			ztzj = (TextView) mViewFragment.findViewById(R.id.fragment_account_ztzj);
			version =  (TextView) mViewFragment.findViewById(R.id.fragment_account_version);

			// 理财
			mViewFragment.findViewById(R.id.fragment_account_invest).setOnClickListener(this);

			//融资管理
			mViewFragment.findViewById(R.id.fragment_account_financingManager).setOnClickListener(this);

			// 账户管理
			mViewFragment.findViewById(R.id.fragment_account_accountManager).setOnClickListener(this);

			// 回款计划
			mViewFragment.findViewById(R.id.fragment_account_repayment).setOnClickListener(this);
		}
        // Checked on every onCreateView, so the login prompt reappears each time the view is
        // requested while a login is required.
        if(NetworkClient.isLoginRequired()){
            showLoginRequired();
        }
		return mViewFragment;
	}

	@Override
	public void onResume() {
		// Fetching here refreshes the summary each time the fragment resumes, e.g. after returning
		// from one of the account screens.
		super.onResume();
		// 判断有没有进行身份验证并且设置账户名,资产总值,可用资金,锁定资金,体验金账户余额,在投总金额
		getUserInfo();
	}

	/*
    * 连接服务器获得数据
    * */
	private void getUserInfo() {
		//　检查用户名和密码是否存在
		SessionInfo sessionInfo = DBHelper.getInstance(getActivity()).getSessionInfo();
		// Without a stored session no request is made, and the labels keep whatever they showed
		// before.
		if (sessionInfo != null){
            String accountText = sessionInfo.account;
            String passwordText = sessionInfo.password;
			// 连接服务器获取数据信息
			String requestContent = "11000" + accountText +"#"+passwordText;
			NetworkClient client = new NetworkClient(getActivity());

            client.doRequestData(requestContent, new NetworkClient.Response() {
                 @Override
                 public void onSuccess(Object object) {
					 UIUtil.i(AccountFragment.this.getClass().getSimpleName(), "成功获取用户信息==>"+object);
					 // The raw reply goes to WSDApplication.setUserInfo before fillData reads
					 // WSDApplication.userInfo, so this order must be kept.
					 WSDApplication.setUserInfo((String) object);
                     fillData();
                 }

                 @Override
                 public void onFail(Object object) {

                 }
            });
		}
	}

	/*
	* 下载数据到页面上分别设置个个控件
	* */
	private void fillData() {
		UserInfo userInfo = WSDApplication.userInfo;
		UIUtil.i("", "user info ==>"+ userInfo);
		// With null user info nothing is updated. The verified label is set only when
		// USER_ID_NUMBER is non-empty and not the text "null" and USER_NAME is non-empty, the same
		// rule onClick uses; otherwise the label is left as it was, not reset.
		if(userInfo != null){

			//判断身份证号码与真名字都不能为空且已经实名验证了
			if (!TextUtils.isEmpty(userInfo.USER_ID_NUMBER) && !("null").equals(userInfo.USER_ID_NUMBER)
					&& !TextUtils.isEmpty(userInfo.USER_NAME))
                validateIdentifyView.setText("已认证");


			nameView.setText(userInfo.BASE_LOGIN_NAME);
			zzc.setText(MathHelper.math2point(userInfo.TOTAL_ASSETS) + "元");
			kyzj.setText(MathHelper.math2point(userInfo.AVAILABLE_BALANCE) + "元");
			sdzj.setText(MathHelper.math2point(userInfo.LOCK_BALANCE) + "元");
			tyjzhye.setText(MathHelper.math2point(userInfo.COUPONS) + "元");
			ztzj.setText(MathHelper.math2point(userInfo.INVEST_AMOUNT) + "元");
			//设置当前的版本号
			version.setText(" 当前版本号: " + getAppVersion());
		}
	}

	/**
	 * 获取当前版本号
	 */
	private String getAppVersion(){
		// Returned as is when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		//注意检查用户是否有登录
        if(NetworkClient.isLoginRequired()){
            // While a login is required, every tap goes to the login page before any view id is
            // examined.
            NetworkClient.toLoginPager(mBaseActivity);
            return;
        }

		if (id == R.id.fragment_account_bindingId) {
			//传递到绑定身份证界面
			UserInfo userInfo = WSDApplication.userInfo;
			// Verified users get a toast instead of the verification screen, by the same rule as
			// fillData; if no user info has loaded yet, the screen opens.
			if(userInfo!= null && !TextUtils.isEmpty(userInfo.USER_ID_NUMBER) && !("null").equals(userInfo.USER_ID_NUMBER)
					&& !TextUtils.isEmpty(userInfo.USER_NAME)){
				UIUtil.showToast(getActivity(), "您已认证身份");
				return;
			}
			Intent intent = new Intent(mBaseActivity, ValidateIdentifyActivity.class);
			startActivity(intent);
		} else if (id == R.id.fragment_account_money){
            startActivity(new Intent(mBaseActivity, MoneyActivity.class));
        }else if (id == R.id.fragment_account_invest) {
			startActivity(new Intent(mBaseActivity, InvestmentManagerActivity.class));
		} else if (id == R.id.fragment_account_financingManager) {
			startActivity(new Intent(mBaseActivity, FinancingManagerActivity.class));
		} else if (id == R.id.fragment_account_accountManager) {
			startActivity(new Intent(mBaseActivity, AccountManagerActivity.class));
		} else if (id == R.id.fragment_account_repayment) {
			startActivity(new Intent(mBaseActivity, RepaymentActivity.class));
		}
	}
	//alert the user to login
	AlertDialog alertDialog;
	/**
	 * The dialog is kept in alertDialog so the cancel button can dismiss it; it is assigned before
	 * show, so the listener finds it set. Confirm goes to the login page.
	 */
	private void showLoginRequired(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle("温馨提示");
		builder.setMessage("你还没有登录, 是否前往登录?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				alertDialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				NetworkClient.toLoginPager(mBaseActivity);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}
}
