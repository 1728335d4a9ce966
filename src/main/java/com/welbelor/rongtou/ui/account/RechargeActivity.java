/*
 * Lets the user top up money from one bank card and confirm it with an SMS code. onCreate reads
 * the card and an optional preset amount from the launching Intent, then shows the card's name,
 * last four digits and per-transaction limit. On submit, startPay checks the session and the
 * amount, and getSMSCode sends a first request tagged DX. Its RechargeModel reply is kept by
 * showInputSMSDialog until the user enters the code. submitInfoAgain then sends a second request
 * tagged CZ with that code. The fields payAmount, cardTag and sessionInfo are set before the first
 * request and read by both, so startPay has to run first.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.model.RechargeModel;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.ui.account.addBankCard.InputSMSCodeDialog;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity {

    private ImageView headerView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView tv_limitMsg;
    private EditText moneyView;

    private SessionInfo sessionInfo;

    private int rechargeCount = 0;

    private int payAmount;
    private int limitMoney; // 限额

    private String payOrderId;
    private String ext1;
    private String cardTag;

    private BankInfo bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取银行卡信息
        bankInfo = (BankInfo) getIntent().getSerializableExtra("bankInfo");
        // Defaults to 0 when the extra is absent, and 0 means the amount box is left empty.
        rechargeCount = getIntent().getIntExtra(BankListActivity.RECHARGE_COUNT_FLAG, 0);

        // finish() only asks for the screen to close, so onCreate keeps running; the later
        // bankInfo null checks cover that path.
        if (bankInfo == null) {
            UIUtil.showToast(mContext, "银行卡不存在");
            // 如果银行卡信息不存在 直接终止
            finish();
        }

        setContentView(R.layout.activity_recharge);

        headerView = (ImageView) findViewById(R.id.activity_recharge_header);
        titleView = (TextView) findViewById(R.id.activity_recharge_title);
        subTitleView = (TextView) findViewById(R.id.activity_recharge_subTitle);
        tv_limitMsg = (TextView) findViewById(R.id.tv_limitMsg);
        moneyView = (EditText) findViewById(R.id.activity_recharge_money);

        findViewById(R.id.activity_recharge_recharge).setOnClickListener(this);

        if (bankInfo != null) {
            // The try block keeps a card with missing or short fields from crashing the screen.
            // For example, a card number under four characters makes substring throw, and the
            // labels after it stay unset.
            try {
                // 卡限额
                limitMoney = bankInfo.bankLimit;
                ImageLoader.getInstance().displayImage(bankInfo.bankIcon, headerView);
                titleView.setText(bankInfo.BANK_NAME);
                // Takes the last four characters; "6222001234" gives "1234".
                String code = bankInfo.BANK_CARD_NUMBER.substring(bankInfo.BANK_CARD_NUMBER.length() - 4);
                subTitleView.setText("尾号" + code + "  储蓄卡");
                // bankLimitMsg is a format string that takes the limit as its argument.
                tv_limitMsg.setText(String.format(getResources().getString(R.string.bankLimitMsg),limitMoney));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 传入的金额不为0时预填到输入框
        if(rechargeCount != 0){
            moneyView.setText(""+rechargeCount);
        }

        // cardTag names the card in both recharge requests.
        if(bankInfo != null && bankInfo.BANK_BAOFOOBID != null){
            cardTag = bankInfo.BANK_BAOFOOBID;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("充值");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);

        if (v.getId() == R.id.activity_recharge_recharge) {

            // 充值
            startPay();
        }
    }

    // 支付
    public void startPay() {
        // 获取用户
        sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();

        if (sessionInfo == null) {
            UIUtil.showToast(RechargeActivity.this, "请重新登录");
            return;
        }

        String payAmountStr = moneyView.getText().toString().trim();
        if (TextUtils.isEmpty(payAmountStr)) {
            UIUtil.showToast(mContext, "请输入转入金额");
            return;
        } else {
            // Amounts are whole yuan and valid from 1 to limitMoney, both ends included. With a
            // limit of 5000, 5000 passes and 5001 is rejected; if limitMoney stayed 0, every
            // amount is rejected.
            payAmount = Integer.valueOf(payAmountStr);
            if (payAmount < 1) {
                UIUtil.showToast(mContext, "单次交易额不能小于1元");
                return;
            } else if (payAmount > limitMoney) {
                UIUtil.showToast(mContext, "单次交易额不能大于" + limitMoney + "元");
                return;
            }
        }

        // 获取验证码
        getSMSCode();
    }

    /**
     * 第一步 获取验证码
     */
    private void getSMSCode() {

        // Fields are separated by "#": a fixed prefix joined directly to the account, then the
        // password, the step tag DX, the amount and the card tag.
        String content = "50003" + sessionInfo.account + "#" + sessionInfo.password + "#" + "DX#" + payAmount + "#" + cardTag;

        mNetworkClient.doRequestData(content, new NetworkClient.Response() {
            @Override
            public void onSuccess(Object object) {
                Gson gson = new Gson();
                // The reply's business_no and trans_id are passed on to the second step.
                final RechargeModel rechargeModel = gson.fromJson((String) object, RechargeModel.class);
                // 展示输入短信验证码对话框
                showInputSMSDialog(rechargeModel);
            }

            @Override
            public void onFail(Object object) {

            }
        });
    }

    /**
     * 第二步 弹出验证码对话框
     */
    private void showInputSMSDialog(final RechargeModel rechargeModel){
        // The dialog callback hands over the code the user typed.
        InputSMSCodeDialog.showDialog(this, new InputSMSCodeDialog.OnSubmitListener() {
            @Override
            public void onSubmit(String content) {
                // 提交输入的短信验证码
                submitInfoAgain(rechargeModel,content);
            }
        });

    }

    /**
     * 第三步 提交短信验证码
     */
    private void submitInfoAgain(RechargeModel rechargeModel,String content){
        // Same fields as the first step, but with tag CZ, followed by the SMS code and the two
        // identifiers from the first reply, in that order.
        String request = "50003" + sessionInfo.account + "#" + sessionInfo.password + "#" + "CZ#" + payAmount + "#" + cardTag + "#" + content + "#" + rechargeModel.business_no + "#" + rechargeModel.trans_id;

        mNetworkClient.doRequestData(request, new NetworkClient.Response() {
            @Override
            public void onSuccess(Object object) {
                Gson gson = new Gson();
                // The reply is a JSON string. Only "3009" counts as success and closes the screen;
                // any other value leaves it open so the user can try again.
                String tag = gson.fromJson((String) object, String.class);
                if ("3009".equals(tag)) {
                    UIUtil.showToast(mContext, "充值成功");
                    finish();
                } else {
                    UIUtil.showToast(mContext, "充值失败");
                }
            }
            @Override
            public void onFail(Object object) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1356 with non-null data is handled here; every result still reaches
        // super below.
        if (1356 == requestCode && data != null) {
            String payRes = null;
            String payAmount = null;
            String payTime = null;
            String payOrderId = null;
            // These locals hide the fields of the same names. If parsing stops partway, the values
            // read so far are kept and the rest stay null.
            try {
                JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                payRes = resultJson.getString("allinpay_pay_res");
                payAmount = resultJson.getString("payAmount");
                payTime = resultJson.getString("payTime");
                payOrderId = resultJson.getString("payOrderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the exact value allinpay_pay_success counts as success; a null or any other
            // result shows the failure toast.
            if (payRes != null && payRes.equals("allinpay_pay_success")) {
                UIUtil.showToast(mContext, "充值成功");
                finish();
            } else {
                UIUtil.showToast(mContext, "充值失败");
            }
            UIUtil.e("payResult", "payRes: " + payRes + "  payAmount: " + payAmount + "  payTime: " + payTime + "  payOrderId: " + payOrderId);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
