/*
 * Hosts the four bottom tabs (home, invest, finance, account) in a FragmentTabHost and drives the
 * shared title bar from the selected tab. Each tab change updates tabName, the centre title and
 * the right-hand action. A right-click is routed by tabName to a filter listener that code outside
 * this class registers for home or invest, or to a logout dialog on the account tab. Tab ids are
 * the tab_* string resources, so every comparison goes through getStr.
 */
package com.welbelor.rongtou.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.ui.fragment.AccountFragment;
import com.welbelor.rongtou.ui.fragment.FinanceFragment;
import com.welbelor.rongtou.ui.fragment.HomeFragment;
import com.welbelor.rongtou.ui.fragment.InvestFragment;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.UIUtil;

/**
 * 首页
 */
public class MainActivity extends BaseActivity {

    private FragmentTabHost mTabHost;
    /**
     * Set from outside through the public setters below; while null, the matching filter click
     * does nothing.
     */
    private InvestFilterListener investFilterListener;
    private HomeFilterListener homeFilterListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buildTabHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Id of the selected tab, equal to one of the tab_* strings; buildTabHost starts it at the
     * home tab and every tab change overwrites it.
     */
    private String tabName;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIUtil.i(tag, "onDestroy");
        // Clears the in-memory session and user when the main screen is destroyed.
        WSDApplication.sessionInfo = null;
        WSDApplication.userInfo = null;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Adds the filter action when the current tab is home or invest; later changes are handled
        // by setRightIcon.
        if (tabName.equals(getStr(R.string.tab_home)) || tabName.equals(getStr(R.string.tab_invest)))
            setTitleBarRightText("筛选");
        isNeedBack(false);
        UIUtil.i(tag, "init title on run...");
    }

    /**
     * The resource string is the receiver of each equals, so a null tabName matches no branch and
     * the click does nothing.
     */
    @Override
    protected void onEventTitleBarRightClick(View v) {
        super.onEventTitleBarRightClick(v);
        if (getStr(R.string.tab_home).equals(tabName)) {
            if (null != homeFilterListener)
                homeFilterListener.onFilter(v);
        } else if (getStr(R.string.tab_invest).equals(tabName)) {
            if (null != investFilterListener)
                investFilterListener.onFilter(v);
        } else if (getStr(R.string.tab_account).equals(tabName)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("退出");
            alertDialogBuilder.setMessage("确认退出账户吗？").setCancelable(false)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Logout clears the stored session and the in-memory user, starts
                            // LoginActivity, then calls destroyActivityStack.
                            DBHelper.getInstance(mContext).saveSessionInfo(null);
                            WSDApplication.userInfo = null;
                            startActivity(new Intent(mContext, LoginActivity.class));
                            destroyActivityStack();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });


            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    public void setInvestFilterListener(InvestFilterListener investFilterListener) {
        this.investFilterListener = investFilterListener;
    }

    public void setHomeFilterListener(HomeFilterListener homeFilterListener) {
        this.homeFilterListener = homeFilterListener;
    }

    public interface InvestFilterListener {
        public void onFilter(View v);
    }

    public interface HomeFilterListener {
        public void onFilter(View v);
    }

    /**
     * 初始化底部导航
     */
    private void buildTabHost() {
        // Set before the tabs are added because the change listener is attached only afterwards,
        // so no change event reports the initial home tab.
        tabName = getStr(R.string.tab_home);
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabFrameLayout);

        mTabHost.addTab(mTabHost.newTabSpec(getStr(R.string.tab_home)).setIndicator(getTabIndicator(this, R.string.tab_home, R.drawable.tab_home_selector))
                , HomeFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getStr(R.string.tab_invest)).setIndicator(getTabIndicator(this, R.string.tab_invest, R.drawable.tab_invest_selector))
                , InvestFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getStr(R.string.tab_finance)).setIndicator(getTabIndicator(this, R.string.tab_finance, R.drawable.tab_finance_selector))
                , FinanceFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(getStr(R.string.tab_account)).setIndicator(getTabIndicator(this, R.string.tab_account, R.drawable.tab_account_selector))
                , AccountFragment.class, null);

        //监听底部导航的切换
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Kept between calls, so an id matching none of the four branches reuses the previous
            // title.
            String currentTitle;

            @Override
            public void onTabChanged(String tabId) {
                tabName = tabId;

                if (tabId.equals(getStr(R.string.tab_home))) {
                    currentTitle = "首页";
                } else if (tabId.equals(getStr(R.string.tab_invest))) {
                    currentTitle = "我要投资";
                } else if (tabId.equals(getStr(R.string.tab_finance))) {
                    currentTitle = "融资";
                } else if (tabId.equals(getStr(R.string.tab_account))) {
                    currentTitle = "账户";
                }
                setTitleBarCenterText(currentTitle);

                setRightIcon(tabName);
            }
        });

    }

    /**
     * Home and invest show 筛选, account shows 退出, and the finance tab clears both the right icon
     * and the right text.
     */
    private void setRightIcon(String tabName) {
        if (tabName.equals(getStr(R.string.tab_home)))
            setTitleBarRightText("筛选");
        else if (tabName.equals(getStr(R.string.tab_invest)))
            setTitleBarRightText("筛选");
        else if (tabName.equals(getStr(R.string.tab_account)))
            setTitleBarRightText("退出");
        else {
            setTitleBarRightIcon(null);
            setTitleBarRightText(null);
        }
    }

    private String getStr(int resid) {
        return getResources().getString(resid);
    }

    /**
     * 获取底部组件
     */
    private View getTabIndicator(Context context, int title, int icon) {
        // Inflated with a null parent, so the layout params on the root of tab_layout are not
        // applied to the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

}
