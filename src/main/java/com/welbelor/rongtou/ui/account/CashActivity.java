/*
 * Shows the bank card handed over in the intent and the logged-in user's available balance, and
 * asks the server to withdraw a whole-yuan amount to that card. onCreate checks the card before
 * any layout is set and finishes at once without one. A click on the button runs cash(), which
 * checks the stored session, the typed amount and WSDApplication.userInfo's balance in that order.
 * It then sends one '#'-joined request through mNetworkClient, and the screen closes only when the
 * server answers OK.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

/**
 * 提现: takes the amount to the card chosen in BankListActivity.
 */
public class CashActivity extends BaseActivity {

    private EditText moneyView;

    private BankInfo bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bankInfo = (BankInfo) getIntent().getSerializableExtra("bankInfo");
        // Returning here matters: finish() does not stop onCreate, and the lines below would read
        // the null card.
        if (bankInfo == null) {
            UIUtil.showToast(mContext, "银行卡不存在");
            finish();
            return;
        }

        setContentView(R.layout.activity_cash);
        moneyView = (EditText) findViewById(R.id.activity_recharge_money);
        findViewById(R.id.activity_recharge_recharge).setOnClickListener(this);

        ImageLoader.getInstance().displayImage(bankInfo.bankIcon, (ImageView) findViewById(R.id.activity_recharge_header));
        ((TextView) findViewById(R.id.activity_recharge_title)).setText(bankInfo.BANK_NAME);
        // Only the last four characters are shown, e.g. "6222020200112233" gives "2233".
        String code = bankInfo.BANK_CARD_NUMBER.substring(bankInfo.BANK_CARD_NUMBER.length() - 4);
        ((TextView) findViewById(R.id.activity_recharge_subTitle)).setText("尾号" + code + "  储蓄卡");
        if (WSDApplication.userInfo != null) {
            ((TextView) findViewById(R.id.real_money)).setText("可提现金额: " + MathHelper.math2point(WSDApplication.userInfo.AVAILABLE_BALANCE) + "元");
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("提现");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        if (v.getId() == R.id.activity_recharge_recharge) {
            cash();
        }
    }

    private void cash() {
        // Reading the session also refreshes WSDApplication.sessionInfo from the database.
        SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
        if (sessionInfo == null || WSDApplication.userInfo == null) {
            UIUtil.showToast(mContext, "请重新登录");
            return;
        }
        String moneyText = moneyView.getText().toString().trim();
        if (TextUtils.isEmpty(moneyText)) {
            UIUtil.showToast(mContext, "请输入提现金额");
            return;
        }
        // The amount is whole yuan; with a balance of 84999.5, "85000" is refused by the second
        // check below and "0" by the first.
        int money = Integer.valueOf(moneyText);
        if (money < 1) {
            UIUtil.showToast(mContext, "单次提现金额不能小于1元");
            return;
        } else if (money > WSDApplication.userInfo.AVAILABLE_BALANCE) {
            UIUtil.showToast(mContext, "提现金额不能大于账户可用余额");
            return;
        }
        // The code 30007 is followed by account, password, amount and card id in that order:
        // account a, password p, 500 and card id 7 give "30007a#p#500#7".
        String content = "30007" + sessionInfo.account + "#" + sessionInfo.password + "#" + money + "#" + bankInfo.BANK_CARD_ID;
        mNetworkClient.doRequestData(content, new NetworkClient.Response() {
            @Override
            public void onSuccess(Object object) {
                UIUtil.showToast(mContext, "提现申请成功");
                finish();
            }

            // Left empty since NetworkClient has already shown the server's refusal text as a
            // toast before calling this.
            @Override
            public void onFail(Object object) {
            }
        });
    }
}
