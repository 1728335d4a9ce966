/*
 * Signs the user in. The login button sends the account and password; on success the pair is
 * stored as the session and the account as the remembered user name. getUserInfo then fetches the
 * profile using that stored session, and only after this second request succeeds does it open
 * MainActivity. The register and home buttons open RegisterValidateActivity or MainActivity and
 * finish this screen.
 */
package com.welbelor.rongtou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.util.DBHelper;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {


    EditText accountEditText;
    EditText passwordEditText;
    View forgetPasswordTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEditText = (EditText) findViewById(R.id.activity_login_account);
        passwordEditText = (EditText) findViewById(R.id.activity_login_password);
        forgetPasswordTextView = findViewById(R.id.activity_login_forgetPassword);
        findViewById(R.id.activity_login_login).setOnClickListener(this);
        findViewById(R.id.activity_login_register).setOnClickListener(this);
        findViewById(R.id.activity_login_home).setOnClickListener(this);

        // Prefills the account that the last successful login saved through setUserName.
        String account = DBHelper.getInstance(mContext).getUserName();
        if (!TextUtils.isEmpty(account))
            accountEditText.setText(account);

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("登录");
    }

    @Override
    protected void onEventClick(View view) {
        super.onEventClick(view);
        switch (view.getId()) {
            case R.id.activity_login_login:
                final String account = accountEditText.getText().toString().trim();
                // The password is trimmed as well, so leading or trailing spaces are dropped
                // before it is sent and before it is stored.
                final String password = passwordEditText.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    UIUtil.showToast(this, "请填写账号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    UIUtil.showToast(this, "请填写密码");
                    return;
                }
                String requestData = "11001" + account + "#" + password;
                // Shows the waiting indicator for the login call only; the follow-up profile
                // request turns it off.
                mNetworkClient.isWaitingShow(true)
                        .doRequestData(requestData, new NetworkClient.Response() {
                            @Override
                            public void onSuccess(Object object) {
                                // The session must be saved before getUserInfo, which reads it
                                // back from DBHelper instead of taking the values as arguments.
                                DBHelper.getInstance(mContext).saveSessionInfo(account, password);
                                DBHelper.getInstance(mContext).setUserName(account);
                                getUserInfo();
                            }

                            @Override
                            public void onFail(Object object) {
                            }
                        });
                break;
            case R.id.activity_login_forgetPassword:
                break;
            case R.id.activity_login_register:
                startActivity(new Intent(mContext, RegisterValidateActivity.class));
                finish();
                break;
            case R.id.activity_login_home:
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Loads the profile for the stored session and passes the raw response string to
     * WSDApplication.setUserInfo before starting MainActivity and finishing. If no session is
     * stored, nothing is sent and the user stays on this screen.
     */
    private void getUserInfo() {
        SessionInfo sessionInfo = DBHelper.getInstance(mContext).getSessionInfo();
        if (sessionInfo != null) {
            String account = sessionInfo.account;
            String password = sessionInfo.password;
            String requestData = "11000" + account + "#" + password;
            // Uses a fresh NetworkClient with the waiting indicator off, rather than the shared
            // mNetworkClient.
            new NetworkClient(mContext).isWaitingShow(false)
                    .doRequestData(requestData, new NetworkClient.Response() {
                        @Override
                        public void onSuccess(Object object) {
                            UIUtil.i("", "成功获取用户信息==>" + object);
                            WSDApplication.setUserInfo((String) object);
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        }

                        @Override
                        public void onFail(Object object) {

                        }
                    });
        }
    }
}
