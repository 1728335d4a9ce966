/*
 * Binds an identity card. The user enters a real name and a card number; both must be non-empty. A
 * "#"-joined request is sent with the stored session account and password, then the number, then
 * the name. On success, getUserInfo fetches the profile again, hands it to
 * WSDApplication.setUserInfo, and only then closes the screen. On failure, a toast is shown and
 * the screen stays open.
 */
package com.welbelor.rongtou.ui.account;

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

public class ValidateIdentifyActivity extends BaseActivity {

    EditText nameEditText, identifyEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_identify);

        //  真实姓名
        nameEditText = (EditText) findViewById(R.id.activity_binding_identify_name);
        //  身份证号码
        identifyEditText = (EditText) findViewById(R.id.activity_binding_identify_number);
        //  提交
        findViewById(R.id.activity_binding_submit).setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setTitleBarCenterText("绑定身份证");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);

        switch (v.getId()) {

            case R.id.activity_binding_submit: {//  提交
                String nameText = nameEditText.getText().toString().trim();
                String identifyText = identifyEditText.getText().toString().trim();

                // Only emptiness is checked. The name is checked first, so with both fields empty
                // only the name toast appears.
                if (TextUtils.isEmpty(nameText)) {
                    UIUtil.showToast(mContext, "请填写真实名字");
                    return;
                }

                if (TextUtils.isEmpty(identifyText)) {
                    UIUtil.showToast(mContext, "请填写身份证号码");
                    return;
                }

                //  绑定身份证
                SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
                if (session == null) {
                    UIUtil.showToast(mContext, "请重新登录");
                } else {
                    // The number comes before the name in the request, the reverse of the
                    // on-screen order.
                    String requestContent = "11006" +
                            session.account + "#" + session.password + "#" + identifyText + "#" + nameText;
                    mNetworkClient.doRequestData(requestContent, new NetworkClient.Response() {
                        @Override
                        public void onSuccess(Object object) {
                            UIUtil.showToast(mContext, "身份证绑定成功");
                            // The refetch runs before closing, so code that reads
                            // WSDApplication.userInfo afterwards gets the profile as the server
                            // returns it after binding.
                            getUserInfo();
                        }

                        @Override
                        public void onFail(Object object) {
                            UIUtil.showToast(mContext, "身份证绑定失败");
                        }
                    });
                }
                break;
            }
        }
    }

    private void getUserInfo() {
        // If no session is found, nothing is fetched and the screen stays open even though binding
        // succeeded.
        SessionInfo session = DBHelper.getInstance(mContext).getSessionInfo();
        if (session != null) {
            String accountText = session.account;
            String passwordText = session.password;

            String requestContent = "11000" + accountText + "#" + passwordText;
            NetworkClient networkClient = new NetworkClient(mContext);
            networkClient.isWaitingShow(true).doRequestData(requestContent, new NetworkClient.Response() {
                @Override
                public void onSuccess(Object object) {
                    UIUtil.i("", "成功获取用户信息==>" + object);

                    WSDApplication.setUserInfo((String) object);
                    // The screen closes only after the new profile has been handed to setUserInfo.
                    // A failed refetch leaves it open.
                    finish();
                }

                @Override
                public void onFail(Object object) {
                }
            });
        }
    }
}
