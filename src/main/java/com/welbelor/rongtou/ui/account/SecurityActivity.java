/*
 * Shows the signed-in user's security summary from WSDApplication.userInfo and links to screens
 * for changing the login password, the pay password and the bank card list. The status labels
 * change only when the cached fields hold real values; otherwise the layout's own text stays.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.UserInfo;

public class SecurityActivity extends BaseActivity {

    UserInfo userInfo;
    TextView payPasswordTextView, phoneTextView, identifyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security);

        // Read once in onCreate, so changes made on other screens appear only when this activity
        // is created again.
        userInfo = WSDApplication.userInfo;

        payPasswordTextView = (TextView) findViewById(R.id.activity_security_payPassword);
        phoneTextView = (TextView) findViewById(R.id.activity_security_phone);
        identifyTextView = (TextView) findViewById(R.id.activity_security_identify);

        findViewById(R.id.activity_security_resetLoginPassword).setOnClickListener(this);
        findViewById(R.id.activity_security_payPasswordView).setOnClickListener(this);
        findViewById(R.id.activity_security_bankList).setOnClickListener(this);

        if (userInfo != null) {
            // A field counts as set only when it is neither empty nor the literal text "null". For
            // example, PAY_PASSWORD equal to "null" leaves the label untouched.
            if (!TextUtils.isEmpty(userInfo.PAY_PASSWORD) && !"null".equals(userInfo.PAY_PASSWORD)) {
                payPasswordTextView.setText("已设置");
            }

            // The phone is shown as stored, with no check for empty or "null".
            phoneTextView.setText(userInfo.BASE_MOBILE_PHONE);

            if (!TextUtils.isEmpty(userInfo.USER_ID_NUMBER) && !"null".equals(userInfo.USER_ID_NUMBER)) {
                identifyTextView.setText("已绑定");
            }
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("安全信息");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        // Each row opens its screen without finishing this one, so back returns here.
        switch (v.getId()) {
            case R.id.activity_security_resetLoginPassword: {
                startActivity(new Intent(this, ResetLoginPasswordActivity.class));
                break;
            }

            case R.id.activity_security_payPasswordView: {
                startActivity(new Intent(this, ResetPayPasswordActivity.class));
                break;
            }

            case R.id.activity_security_bankList: {
                startActivity(new Intent(this, BankListActivity.class));
                break;
            }
        }
    }
}
