/*
 * Shows the details of one financing project: the project arrives as a serialized FinanceInfo
 * extra, is requested again from the server on every onResume, and fillData writes the response
 * into the views looked up in onCreate. The parsed response replaces financeInfo, so the click
 * handlers, the record list and the invest flow all work from the latest server copy. Text entries
 * open InvestDetailDisplayActivity with a title and a body. The title bar's right button opens the
 * investment record list. The apply button leads to InvestOperationActivity only after the login,
 * remaining-amount and own-project checks pass.
 */
package com.welbelor.rongtou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.ui.account.InvestListActivity;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class InvestDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent; getInvestDetail and applyBid then return without
        // doing anything.
        this.financeInfo = (FinanceInfo) getIntent().getSerializableExtra("financeInfo");
        setContentView(R.layout.activity_invest_detail);
        iconView = (ImageView) findViewById(R.id.activity_invest_detail_icon);
        titleView = (TextView) findViewById(R.id.activity_invest_detail_title);
        descriptView = (TextView) findViewById(R.id.activity_invest_detail_description);
        totalMoneyView = (TextView) findViewById(R.id.activity_invest_detail_money);
        bidTypeView = (TextView) findViewById(R.id.activity_invest_detail_type);
        rateView = (TextView) findViewById(R.id.activity_invest_detail_rate);
        holdDayView = (TextView) findViewById(R.id.activity_invest_detail_holdDay);
        progressBar = (ProgressBar) findViewById(R.id.activity_invest_detail_progressBar);
        progressView = (TextView) findViewById(R.id.activity_invest_detail_progressTips);
        repaymentView = (TextView) findViewById(R.id.activity_invest_detail_repayment);
        securityView = (TextView) findViewById(R.id.activity_invest_detail_security);
        investMoneyView = (TextView) findViewById(R.id.activity_invest_detail_investMoney);
        leftMoneyView = (TextView) findViewById(R.id.activity_invest_detail_leftMoney);
        bidCountView = (TextView) findViewById(R.id.activity_invest_detail_bidCount);
        leftTimeView = (TextView) findViewById(R.id.activity_invest_detail_leftTime);
        //投资标基本信息,项目简介,风控信息,投资（或转让）标信息，申请
        findViewById(R.id.activity_invest_detail_baseInfo).setOnClickListener(this);
        findViewById(R.id.activity_invest_detail_brownDescript).setOnClickListener(this);
        findViewById(R.id.activity_invest_detail_projectInfo).setOnClickListener(this);
        findViewById(R.id.activity_invest_detail_riskType).setOnClickListener(this);
        findViewById(R.id.activity_invest_detail_apply).setOnClickListener(this);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here rather than in onCreate means that coming back from the invest screen
        // shows the updated invested amount, investor count and button state.
        getInvestDetail();
    }

    /**
     * Starts as the intent copy and is replaced by each successful detail response.
     */
    FinanceInfo financeInfo;
    TextView titleView;
    TextView descriptView;
    TextView totalMoneyView;
    TextView bidTypeView;
    TextView rateView;
    TextView holdDayView;
    ProgressBar progressBar;
    TextView progressView;
    TextView repaymentView;
    TextView securityView;
    TextView investMoneyView;
    TextView leftMoneyView;
    TextView bidCountView;
    TextView leftTimeView;
    ImageView iconView;

    /**
     * Called only from a successful detail response, so the views keep their layout defaults until
     * the first reply arrives.
     */
    private void fillData() {
        titleView.setText(financeInfo.FINANCING_TITLE);
        // The (int) cast truncates, so a minimum of 100.9 shows as 100元; the total amount and the
        // investor count are truncated the same way.
        descriptView.setText("低风险, " + (int) financeInfo.MINMONEY + "元起购");
        //根据标类型填充
        if ("1".equals(financeInfo.FINANCING_TYPE)) {
            bidTypeView.setText("货物质押标");
        } else if ("2".equals(financeInfo.FINANCING_TYPE)) {
            bidTypeView.setText("应收账款融资标");
        } else if ("3".equals(financeInfo.FINANCING_TYPE)) {
            bidTypeView.setText("债权转让标");
        } else if ("4".equals(financeInfo.FINANCING_TYPE)) {
            bidTypeView.setText("体验标");
        } else if ("5".equals(financeInfo.FINANCING_TYPE)) {
            bidTypeView.setText("体验标");
        }
        totalMoneyView.setText((int) financeInfo.FINANCING_AMOUNT + "元");
        rateView.setText(financeInfo.ANNUAL_INTEREST_RATE + "");
        holdDayView.setText(financeInfo.FINANCING_DEADLINE);
        // A max of 1000 gives the bar a resolution of 0.1%, matching the single decimal of the
        // text; e.g. 2500 invested of 10000 gives percent 0.25, the text 25.0% and progress 250.
        progressBar.setMax(1000);
        double percent = financeInfo.INVESTMENT_AMOUNT / financeInfo.FINANCING_AMOUNT;
        progressView.setText(String.format("%.1f", percent * 100d) + "%");
        progressBar.setProgress((int) ((financeInfo.INVESTMENT_AMOUNT / financeInfo.FINANCING_AMOUNT) * 1000d));
        //REPAYMENT_METHOD 还款方式 Integer 1 按月等额本息 2 到期还本付息 3 每月还息到期还本
        String repaymentMethod = financeInfo.REPAYMENT_METHOD;
        if ("1".equals(repaymentMethod)) {
            repaymentMethod = "按月等额本息";
        } else if ("2".equals(repaymentMethod)) {
            repaymentMethod = "到期还本付息";
        } else if ("3".equals(repaymentMethod)) {
            repaymentMethod = "每月还息到期还本";
        }
        // Codes other than 1, 2 and 3 fall through unchanged, so the raw value is displayed.
        repaymentView.setText(repaymentMethod);
        securityView.setText("本金+利息");
        investMoneyView.setText(MathHelper.math0point(financeInfo.INVESTMENT_AMOUNT) + "元");
        leftMoneyView.setText(MathHelper.math0point(financeInfo.FINANCING_AMOUNT - financeInfo.INVESTMENT_AMOUNT) + "元");
        bidCountView.setText((int) financeInfo.INVESTMENT_COUNT + "");
        //FINANCING_STATE 投标状态
        String financingState = financeInfo.FINANCING_STATE;
        // State 6 hides both the apply button and the completed mark whatever the amounts are; in
        // every other state the button shows only while some amount is left, so a total of 10000
        // with 10000 invested shows the completed mark instead.
        if ("6".equals(financingState)) {
            findViewById(R.id.activity_invest_detail_repaymenting).setVisibility(View.VISIBLE);//正在还款中
            findViewById(R.id.activity_invest_detail_applyCompleted).setVisibility(View.GONE);//申请投资完成
            findViewById(R.id.activity_invest_detail_apply).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_invest_detail_repaymenting).setVisibility(View.GONE);//正在还款中
            if (financeInfo.FINANCING_AMOUNT - financeInfo.INVESTMENT_AMOUNT <= 0) {
                findViewById(R.id.activity_invest_detail_applyCompleted).setVisibility(View.VISIBLE);//申请投资完成
                findViewById(R.id.activity_invest_detail_apply).setVisibility(View.GONE);
            } else {
                findViewById(R.id.activity_invest_detail_applyCompleted).setVisibility(View.GONE);//申请投资完成
                findViewById(R.id.activity_invest_detail_apply).setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("产品详情");
        // This right-hand text is the button handled by onEventTitleBarRightClick.
        setTitleBarRightText("投资记录");
    }


    @Override
    protected void onEventTitleBarRightClick(View v) {
        super.onEventTitleBarRightClick(v);
        // Users who must log in are sent to the login page instead of the record list.
        if (NetworkClient.isLoginRequired()) {
            NetworkClient.toLoginPager(this);
        } else {
            Intent intent = new Intent(this, InvestListActivity.class);
            // InvestListActivity receives only the project id, not the whole object.
            intent.putExtra("financeId", financeInfo.FINANCING_ID);
            startActivity(intent);
        }
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        if (v.getId() == R.id.activity_invest_detail_baseInfo) {
            // Only the base-info entry passes the project id, which makes the display page also
            // load attachment images; each title comes from the tapped view's own text.
            showDescriptionPage(((TextView) v).getText().toString().trim(), financeInfo.FINANCING_USE, financeInfo.FINANCING_ID);
        } else if (v.getId() == R.id.activity_invest_detail_brownDescript) {
            showDescriptionPage(((TextView) v).getText().toString().trim(), financeInfo.FINANCING_MESG);
        } else if (v.getId() == R.id.activity_invest_detail_projectInfo) {
            showDescriptionPage(((TextView) v).getText().toString().trim(), financeInfo.FINANCING_MESG);
        } else if (v.getId() == R.id.activity_invest_detail_riskType) {
            showDescriptionPage(((TextView) v).getText().toString().trim(), financeInfo.FINANCING_SAFE);
        } else if (v.getId() == R.id.activity_invest_detail_apply) {
            applyBid();
        }
    }

    private void getInvestDetail() {
        if (financeInfo == null) {
            return;
        }
        // The request code is a fixed prefix followed by the project id, e.g. id 42 gives 2000942.
        String code = "20009" + financeInfo.FINANCING_ID;
        mNetworkClient
                .isWaitingShow(true)
                .doRequestData(code, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object obj) {
                        String dataJson = (String) obj;
                        financeInfo = new Gson().fromJson(dataJson, FinanceInfo.class);
                        fillData();
                    }

                    @Override
                    public void onFail(Object obj) {
                    }
                });
    }

    public void showDescriptionPage(String title, String description) {
        Intent intent = new Intent(this, InvestDetailDisplayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        startActivity(intent);
    }

    /**
     * The extra id is what InvestDetailDisplayActivity compares with -1 to decide whether to fetch
     * and show attachment images.
     */
    public void showDescriptionPage(String title, String description, int financeInfoId) {
        Intent intent = new Intent(this, InvestDetailDisplayActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("financeInfoId", financeInfoId);
        startActivity(intent);
    }

    /**
     * The checks run in order: missing project, login, remaining amount, then ownership; each
     * check that fails ends the method.
     */
    public void applyBid() {
        if (financeInfo == null) {
            return;
        }
        if (NetworkClient.isLoginRequired()) {
            NetworkClient.toLoginPager(this);
            return;
        }
        // A remaining amount below 1, e.g. 0.5, returns silently, while fillData shows the apply
        // button for any amount above 0.
        if (financeInfo.FINANCING_AMOUNT - financeInfo.INVESTMENT_AMOUNT < 1) {
            return;
        }
        //判断是否是自己发布的项目，如果是自己发布的项目则不能参与投资
        if (financeInfo.BASE_USER_INFO_ID == WSDApplication.userInfo.BASE_USER_INFO_ID) {
            UIUtil.showToast(mContext, "不能投资自己的项目");
        } else {
            Intent intent = new Intent(this, InvestOperationActivity.class);
            // The current server copy is passed under the same financeInfo key this activity reads
            // in onCreate.
            intent.putExtra("financeInfo", financeInfo);
            startActivity(intent);
        }

    }

}
