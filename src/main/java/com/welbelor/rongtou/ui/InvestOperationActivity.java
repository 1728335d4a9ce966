/*
 * Lets a signed-in user buy into one financing product, passed in the launching intent under the
 * key "financeInfo". onCreate fills the screen from that product, the application-wide user info
 * and the stored session, and builds the layout only when all three are present. A submit click
 * first runs checkMoney. initDialog then asks for the payment password, and the server must accept
 * it before doInvestOperation sends the purchase; after that succeeds the activity finishes. Type
 * "5" products draw on the user's AVAILABLE_COUPONS instead of the cash balance, and a cash
 * shortfall offers to open BankListActivity for a recharge.
 */
package com.welbelor.rongtou.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.FinanceInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.ui.account.BankListActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;
import com.welbelor.rongtou.util.pwdkeybord.PasswordInputDialog;

/**
 * 投资操作
 */
public class InvestOperationActivity extends BaseActivity {

    private TextView titleView;
    private EditText moneyView;
    private TextView syktzje;
    private TextView zhkyye;
    private TextView tyjye;
    private TextView zdtzje;
    private TextView yqsy;
    CheckBox checkBox;

    /**
     * Set in onCreate and read by the click handlers without null checks; the submit button only
     * gets its listener once this and the other two are non-null.
     */
    FinanceInfo financeInfo;
    UserInfo userInfo;
    /**
     * Account and password from DBHelper, sent as the first two #-separated fields of both
     * requests this screen makes.
     */
    SessionInfo sessionInfo;

    /**
     * Holds the latest recharge prompt so its own button handlers can dismiss it; checkMoney
     * replaces it each time it finds a shortfall.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userInfo = WSDApplication.userInfo;
        sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
        financeInfo = (FinanceInfo) getIntent().getSerializableExtra("financeInfo");
        // When any of the three is missing, no content view is set here and the submit button
        // never gets a listener.
        if (financeInfo != null && userInfo != null && sessionInfo != null) {
            setContentView(R.layout.activity_invest_operation);

            titleView = (TextView) findViewById(R.id.activity_invest_operation_title);
            moneyView = (EditText) findViewById(R.id.activity_invest_operation_money);
            findViewById(R.id.activity_invest_operation_submit).setOnClickListener(this);
            syktzje = (TextView) findViewById(R.id.activity_invest_operation_syktzje);
            zhkyye = (TextView) findViewById(R.id.activity_invest_operation_zhkyye);
            tyjye = (TextView) findViewById(R.id.activity_invest_operation_tyjye);
            zdtzje = (TextView) findViewById(R.id.activity_invest_operation_zdtzje);
            yqsy = (TextView) findViewById(R.id.activity_invest_operation_yqsy);
            checkBox = (CheckBox) findViewById(R.id.activity_invest_operation_checkBox);

            titleView.setText("买入 " + financeInfo.FINANCING_TITLE);
            // Remaining investable amount is the product total minus what is already invested,
            // cast to int so any fraction is dropped: 10000.0 - 2500.5 shows 7499元.
            syktzje.setText((int) (financeInfo.FINANCING_AMOUNT - financeInfo.INVESTMENT_AMOUNT) + "元");
            zhkyye.setText(MathHelper.math2point(userInfo.AVAILABLE_BALANCE) + "元");
            tyjye.setText(MathHelper.math2point(userInfo.COUPONS) + "元");
            yqsy.setText(financeInfo.ANNUAL_INTEREST_RATE + "%");
            zdtzje.setText((int) financeInfo.MINMONEY + "元");

            // Type "5" fixes the amount to the user's whole AVAILABLE_COUPONS and makes the field
            // non-editable through TYPE_NULL. It also shows that same sum in zdtzje in place of
            // MINMONEY.
            if ("5".equals(financeInfo.FINANCING_TYPE)) {
                moneyView.setText("" + userInfo.AVAILABLE_COUPONS);
                moneyView.setInputType(InputType.TYPE_NULL);
                zdtzje.setText((int) (userInfo.AVAILABLE_COUPONS) + "元");
            }
            moneyView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("投资操作");
    }

    @Override
    protected void onEventClick(View view) {
        super.onEventClick(view);
        switch (view.getId()) {
            case R.id.activity_invest_operation_submit:
                // Trimmed so surrounding spaces are not counted; the same string is later shown in
                // the password dialog and sent as the amount.
                String money = moneyView.getText().toString().trim();
                if (checkMoney(money))
                    initDialog(money);

                break;
        }
    }

    /**
     * Shows the payment-password dialog with the amount as its tips text. An empty password only
     * raises a toast. Otherwise a verification request is sent, and the purchase is sent only from
     * its onSuccess, so a password the server rejects never reaches doInvestOperation.
     */
    private void initDialog(final String money) {
        final PasswordInputDialog customDialog = new PasswordInputDialog(this, R.style.mystyle, R.layout.dialog_password_input);
        customDialog.setTipsText("￥ " + money);
        PasswordInputDialog.InputDialogListener inputDialogListener = new PasswordInputDialog.InputDialogListener() {

            @Override
            public void onOK(String password) {
                if (TextUtils.isEmpty(password)) {
                    UIUtil.showToast(mContext, "请输入支付密码");
                } else {
                    // Fields follow a fixed request prefix and are joined with #. The session
                    // password and the payment password travel as separate fields.
                    final String requestData = "11012" + sessionInfo.account + "#"
                            + sessionInfo.password + "#"
                            + password;
                    mNetworkClient
                            .doRequestData(requestData, new NetworkClient.Response() {
                                @Override
                                public void onSuccess(Object object) {
                                    doInvestOperation(money);
                                }

                                @Override
                                public void onFail(Object object) {

                                }
                            });
                }
            }

        };
        customDialog.setListener(inputDialogListener);
        customDialog.show();
    }


    /**
     * Returns true only when the amount may go on to the password step; each rejection shows its
     * own toast or dialog, so the caller just stops. Type "5" checks coupons, then the minimum.
     * Other types check the minimum, then the cash balance, then the remaining amount, so a
     * balance shortfall is reported before an over-limit amount.
     */
    private boolean checkMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            UIUtil.showToast(mContext, "请输入买入金额");
            return false;
        }
        if (financeInfo.FINANCING_TYPE.equals("5")) {
            if (userInfo.AVAILABLE_COUPONS < 0) {
                UIUtil.showToast(mContext, "可用体验金为0, 不可购买体验标");
                return false;
            }
            // Compared as doubles, so 100.5 against 100 available coupons is rejected here.
            if (Double.valueOf(money) > userInfo.AVAILABLE_COUPONS) {
                UIUtil.showToast(mContext, "投资金额不能大于账户可用体验金额");
                return false;
            }
            if (Double.valueOf(money) < financeInfo.MINMONEY) {
                UIUtil.showToast(mContext, "投资金额不能少于最低投资金额");
                return false;
            }
            return true;
        } else {
            if (Double.valueOf(money) < financeInfo.MINMONEY) {
                UIUtil.showToast(mContext, "投资金额不能少于最低投资金额");
                return false;
            }
            else if (Double.valueOf(money) > userInfo.AVAILABLE_BALANCE) {
                // The shortfall is rounded up to a whole unit so the suggested recharge covers it:
                // 1000 requested with 650.20 available gives ceil(349.8) = 350.
                final int count = (int) Math.ceil(Double.valueOf(money) - userInfo.AVAILABLE_BALANCE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setTitle("温馨提示");
                alertDialogBuilder.setMessage("投资金额大于账号可用余额:\n[ " + count + "元 ]\n是否前往充值?");
                alertDialogBuilder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                                Intent intent = new Intent(mContext, BankListActivity.class);
                                intent.putExtra(BankListActivity.OPERATION_TYPE, BankListActivity.OPERATION_TYPE_RECHARGE);
                                // Passes the rounded shortfall under RECHARGE_COUNT_FLAG, along
                                // with the recharge operation type.
                                intent.putExtra(BankListActivity.RECHARGE_COUNT_FLAG, count);
                                startActivity(intent);
                            }
                        });
                alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDialog.dismiss();
                            }
                        });


                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Returns false even though the dialog stays open, so the purchase goes ahead only
                // if the user submits again.
                return false;
            } else if (Double.valueOf(money) > (int) (financeInfo.FINANCING_AMOUNT - financeInfo.INVESTMENT_AMOUNT)) {
                UIUtil.showToast(mContext, "投资金额不能大于剩余可投资金额");
                return false;
            }
            return true;
        }
    }

    /**
     * Sends the purchase as session account, session password, product id and amount. On success
     * it toasts and closes this screen, returning to whatever opened it.
     */
    private void doInvestOperation(String money) {
        // Repeats checkMoney's empty test, since this runs from a network callback rather than
        // straight from the click.
        if (TextUtils.isEmpty(money)) {
            UIUtil.showToast(mContext, "投资金额不能为空");
            return;
        }
        final String requestData = "20003" + sessionInfo.account + "#"
                + sessionInfo.password + "#"
                + financeInfo.FINANCING_ID + "#"
                + money;
        mNetworkClient
                .doRequestData(requestData, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object object) {
                        UIUtil.showToast(mContext, "投资成功");
                        InvestOperationActivity.this.finish();
                    }

                    @Override
                    public void onFail(Object object) {

                    }
                });
    }

}
