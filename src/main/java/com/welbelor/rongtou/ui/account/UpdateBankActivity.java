/*
 * Edits the bank card passed in as the "bankInfo" Serializable extra. onCreate fills four fields
 * from it and wires the submit view. On submit, the trimmed inputs are checked for completeness
 * and the holder name is compared with the cached USER_NAME. A "#"-joined request is then sent,
 * built from the stored session credentials, the edited values and the card's BANK_CARD_ID. The
 * screen closes when the server replies with success.
 */
package com.welbelor.rongtou.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.BankInfo;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

public class UpdateBankActivity extends BaseActivity {

    private View submit;

    /**
     * Hold the trimmed inputs from the most recent submit tap.
     */
    String bankNumberText, bankNameText, branchNameText, persionText;

    private EditText bankNumberView;
    private EditText bankNameView;
    private EditText branchNameView;
    private EditText persionView;

    /**
     * The card being edited. Only its BANK_CARD_ID is used when submitting; the other values come
     * from the edited fields.
     */
    private BankInfo bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bankInfo = (BankInfo) getIntent().getSerializableExtra("bankInfo");

        setContentView(R.layout.activity_update_bank);

        // Views are looked up and the listener is set only inside this block, so without the extra
        // the submit view gets no listener.
        if (bankInfo != null) {
            //  银行卡号
            bankNumberView = (EditText) findViewById(R.id.activity_add_bank_number);
            bankNameView = (EditText) findViewById(R.id.activity_add_bank_bankName);
            branchNameView = (EditText) findViewById(R.id.activity_add_bank_branchName);

            persionView = (EditText) findViewById(R.id.activity_add_bank_persion);
            submit = findViewById(R.id.activity_add_bank_submit);
            submit.setOnClickListener(this);

            //  显示已绑定的银行卡信息
            bankNumberView.setText(bankInfo.BANK_CARD_NUMBER);
            bankNameView.setText(bankInfo.BANK_NAME);
            branchNameView.setText(bankInfo.BANK_OPEN_ACCOUNT);
            persionView.setText(bankInfo.BANK_ACCOUNT_NAME);
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("修改银行卡信息");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        switch (v.getId()) {
            case R.id.activity_add_bank_submit: {//  保存
                //  保存银行卡信息
                bankNumberText = bankNumberView.getText().toString().trim();
                bankNameText = bankNameView.getText().toString().trim();
                branchNameText = branchNameView.getText().toString().trim();
                persionText = persionView.getText().toString().trim();
                // One empty field among the four is enough to block submission with a single
                // toast.
                if (TextUtils.isEmpty(bankNumberText) || TextUtils.isEmpty(bankNameText)
                        || TextUtils.isEmpty(branchNameText) || TextUtils.isEmpty(persionText)) {
                    UIUtil.showToast(mContext, "请填写完整银行卡信息");
                } else if (!persionText.equals(WSDApplication.userInfo.USER_NAME)) {
                    UIUtil.showToast(mContext, "银行卡的姓名与账户认证姓名不一致");
                } else {
                    //  修改银行卡信息
                    SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
                    if (session == null) {
                        UIUtil.showToast(mContext, "请重新登录验证");
                        return;
                    }

                    // After the fixed prefix come account, password, bank name, card number,
                    // branch, persionText and card id, joined by "#".
                    String requestContent = "11008" +
                            session.account + "#" + session.password + "#" + bankNameText + "#" +
                            bankNumberText + "#" + branchNameText + "#" + persionText + "#" + bankInfo.BANK_CARD_ID;

                    mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {
                        @Override
                        public void onSuccess(Object object) {
                            UIUtil.showToast(mContext, "成功修改绑定银行卡信息");
                            // The screen just closes and nothing local is refreshed. A failed
                            // request does nothing.
                            finish();
                        }

                        @Override
                        public void onFail(Object object) {
                        }
                    });
                }
                break;
            }
        }
    }
}
