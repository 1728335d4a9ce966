/*
 * Shows the signed-in user's fund and coupon balances and leads to recharge, withdrawal and the
 * record screen. Each onResume requests the user info again with the stored account and password.
 * It stores the reply through WSDApplication.setUserInfo and fills the total and six balance
 * fields from WSDApplication.userInfo. Tapping recharge requests the bound bank cards and adds an
 * icon and a limit to each from three parallel resource arrays loaded in onCreate. It then opens
 * RechargeActivity with the first usable card, or AddBankCardActivity if there is none, while
 * tapping cash opens BankListActivity in cash mode.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;
import com.welbelor.rongtou.ui.account.addBankCard.AddBankCardActivity;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.MathHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class MoneyActivity extends BaseActivity {

    private TextView totalMoneyView;
    /**
     * getUserInfo fills the first three from ACCOUNT_BALANCE, AVAILABLE_BALANCE and LOCK_BALANCE,
     * and the last three from COUPONS, AVAILABLE_COUPONS and LOCK_COUPONS.
     */
    private TextView zhzj,kyzj,sdzj,zhtyj,kytyj,sdtyj;
    /**
     * These are parallel arrays: bankName[i] matches bankLimit[i] and bankIcon[i], so the three
     * resources must keep the same length and order.
     */
    private String[] bankName;
    private int[] bankLimit;
    private String[] bankIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        totalMoneyView = (TextView)findViewById(R.id.activity_money_totalMoney);
        zhzj = (TextView)findViewById(R.id.activity_money_zhzj);
        kyzj = (TextView)findViewById(R.id.activity_money_kyzj);
        sdzj = (TextView)findViewById(R.id.activity_money_sdzj);
        zhtyj = (TextView)findViewById(R.id.activity_money_zhtyj);
        kytyj = (TextView)findViewById(R.id.activity_money_kytyj);
        sdtyj = (TextView)findViewById(R.id.activity_money_sdtyj);
        // The activity itself is the listener, and both ids are handled in onEventClick.
        findViewById(R.id.activity_money_rechargeView).setOnClickListener(this);
        findViewById(R.id.activity_money_cashView).setOnClickListener(this);
        bankName = getResources().getStringArray(R.array.bankName);
        bankLimit = getResources().getIntArray(R.array.bankLimit);
        bankIcon = getResources().getStringArray(R.array.bankIcon);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume rather than onCreate refreshes the balances each time the screen
        // comes back into view, for example after a recharge.
        getUserInfo();
    }

    private void getUserInfo(){
        SessionInfo sessionInfo = DBHelper.getInstance(MoneyActivity.this).getSessionInfo();
        if (sessionInfo != null) {
            final String accountText = sessionInfo.account;
            final String passwordText = sessionInfo.password;
            String requestContent = "11000" + accountText + "#" + passwordText;
            // This uses a new NetworkClient with the waiting indicator turned on, not the shared
            // mNetworkClient used for the bank card request.
            new NetworkClient(this).isWaitingShow(true).doRequestData(requestContent, new NetworkClient.Response() {
                @Override
                public void onSuccess(Object result) {
                    UIUtil.i("money","成功获取用户信息==>" + result);
                    // The reply is stored app-wide first and then read back, so a reply that
                    // leaves userInfo null updates none of the fields.
                    WSDApplication.setUserInfo((String)result);
                    UserInfo userInfo = WSDApplication.userInfo;
                    if (userInfo != null) {
                        // The total and zhzj both show ACCOUNT_BALANCE, formatted with
                        // MathHelper.math2point.
                        totalMoneyView.setText(MathHelper.math2point(userInfo.ACCOUNT_BALANCE) + "元");
                        zhzj.setText(MathHelper.math2point(userInfo.ACCOUNT_BALANCE) + "元");
                        kyzj.setText(MathHelper.math2point(userInfo.AVAILABLE_BALANCE) + "元");
                        sdzj.setText(MathHelper.math2point(userInfo.LOCK_BALANCE) + "元");
                        zhtyj.setText(MathHelper.math2point(userInfo.COUPONS) + "元");
                        kytyj.setText(MathHelper.math2point(userInfo.AVAILABLE_COUPONS) + "元");
                        sdtyj.setText(MathHelper.math2point(userInfo.LOCK_COUPONS) + "元");
                    }
                }

                @Override
                public void onFail(Object message) {
                }
            });
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("资产");
        setTitleBarRightText("记录");
    }

    @Override
    protected void onEventTitleBarRightClick(View v) {
        super.onEventTitleBarRightClick(v);
        startActivity(new Intent(MoneyActivity.this,MoneyRecordActivity.class));
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        int id = v.getId();
        if (id == R.id.activity_money_rechargeView) {
            loadBankCardInfo();
        } else if (id == R.id.activity_money_cashView) {
            Intent intent = new Intent(MoneyActivity.this, BankListActivity.class);
            // The extra tells BankListActivity to run in cash mode.
            intent.putExtra(BankListActivity.OPERATION_TYPE, BankListActivity.OPERATION_TYPE_CASH);
            startActivity(intent);
        }
    }

    private void loadBankCardInfo() {
        SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
        if (sessionInfo != null) {
            // The request is a different code prefix with the same account and password, plus two
            // trailing fields.
            String requestContent = "11010" + sessionInfo.account + "#" + sessionInfo.password + "#1#100";
            mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {
                @Override
                public void onSuccess(Object result) {
                    String json = (String)result;
                    Gson gson = new Gson();
                    BankInfo bankInfo = gson.fromJson(json, BankInfo.class);
                    List<BankInfo> list = new ArrayList<BankInfo>();

                    if(bankInfo != null){
                        for(BankInfo b : bankInfo.BANK_CARD_DATA_SET){
                            // Cards whose BANK_BAOFOOBID is the literal text "null" are dropped; a
                            // real Java null passes this test, because equals returns false for
                            // it.
                            if(!"null".equals(b.BANK_BAOFOOBID)){
                                String bankCardName = b.BANK_NAME;
                                // This is a linear search by exact name. For example, if BANK_NAME
                                // equals bankName[2], the card gets bankIcon[2] inserted into a
                                // fixed image path and limit bankLimit[2]. If nothing matches, the
                                // card is still added, with no icon or limit set.
                                for(int i = 0; i < bankName.length; i++){
                                    if(bankName[i].equals(bankCardName)){
                                        b.bankIcon = String.format("https://www.finance-app.example/images/baofoo_logo/%s",bankIcon[i]);
                                        b.bankLimit = bankLimit[i];
                                        break;
                                    }
                                }
                                list.add(b);
                            }
                        }
                    }
                    // The list is empty when the reply parses to null, holds no cards, or every
                    // card was filtered out.
                    if (list.size() <= 0) {
                        UIUtil.showToast(mContext, "银行卡不存在, 请先绑定银行卡");
                        startActivity(new Intent(mContext, AddBankCardActivity.class));
                    } else {
                        // Only the first usable card is passed on, as the extra "bankInfo".
                        BankInfo bank = list.get(0);
                        Intent intent = new Intent(mContext, RechargeActivity.class);
                        intent.putExtra("bankInfo", bank);
                        startActivity(intent);
                    }
                }

                // A failed request is ignored, so tapping recharge then opens no screen.
                @Override
                public void onFail(Object message) {
                }
            });
        }
    }
}
