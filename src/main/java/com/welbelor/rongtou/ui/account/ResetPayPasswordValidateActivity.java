/*
 * Checks a phone number and an SMS code before opening ResetPayPasswordActivity. Tapping the
 * get-code view validates the number locally and sends a request made of a fixed prefix plus the
 * phone. On success it hides that view behind a 60-second countdown, driven by a Handler and a
 * Runnable that reposts itself. Tapping next sends the same prefix with the phone and the typed
 * code joined by "#". Only a successful reply passes the phone on as the "phone" extra and closes
 * this screen. startTimer, stopTimer and the Runnable share count and the two views' visibility.
 */
package com.welbelor.rongtou.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.util.NetworkClient;
import com.welbelor.rongtou.util.UIUtil;
import com.welbelor.rongtou.util.pwdkeybord.StringHelper;

public class ResetPayPasswordValidateActivity extends BaseActivity {

    TextView getCodeTextView;
    View nextView;
    TextView phoneEditText;
    EditText validateCodeEditText;

    String phoneText;

    /**
     * Countdown length in seconds. startTimer and stopTimer both reset count to it, so every new
     * countdown begins from 60.
     */
    final int timerCount = 60;
    int count = timerCount;

    TextView timerTextView;

    private Handler handler = new Handler();
    /**
     * Each run decrements count before showing it, so the immediate first post from startTimer
     * shows 59. It reposts itself every second, and on the 60th run count reaches 0 and the
     * get-code view comes back.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            if (count > 0) {
                timerTextView.setText(count + "秒后获取");
                handler.postDelayed(this, 1000);
            } else {
                getCodeTextView.setVisibility(View.VISIBLE);
                timerTextView.setVisibility(View.GONE);
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_paypassword_validate);

        //  手机号
        phoneEditText = (TextView) findViewById(R.id.activity_register_phone_number);
        //  验证码
        validateCodeEditText = (EditText) findViewById(R.id.activity_register_phone_validateCode);
        //  获取验证码
        getCodeTextView = (TextView) findViewById(R.id.activity_register_phone_getCode);
        //  倒计时
        timerTextView = (TextView) findViewById(R.id.activity_register_phone_timer);
        //  下一步
        nextView = findViewById(R.id.activity_register_phone_next);

        // The activity itself is passed as the listener, so BaseActivity must implement
        // View.OnClickListener.
        getCodeTextView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        /*设置标题文字*/
        setTitleBarCenterText("绑定支付密码");
    }

    @Override
    protected void onEventClick(View v) {
        super.onEventClick(v);
        switch (v.getId()) {

            case R.id.activity_register_phone_getCode://获取验证码
                // The checks run in order (empty, length, format), each with its own toast and an
                // early return. For example, a 10-digit entry stops at the length check and no
                // request is sent.
                phoneText = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneText)) {//空
                    UIUtil.showToast(this, "手机号不能为空");
                    return;
                }
                if (phoneText.length() != 11) {
                    UIUtil.showToast(this, "手机号位数不正确");
                    return;
                }
                if (!StringHelper.isPhoneNumber(phoneText)) {
                    UIUtil.showToast(this, "手机号不正确");
                    return;
                }

                //  获取验证码
                mNetworkClient.doRequestData("11003" + phoneText, new NetworkClient.Response() {
                    @Override
                    public void onSuccess(Object object) {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the get-code view usable. onFail calls stopTimer to
                        // restore count and visibility.
                        startTimer();
                        UIUtil.showToast(getApplicationContext(), "验证码正在发送到你的手机上，请注意查看");
                    }

                    @Override
                    public void onFail(Object object) {
                        stopTimer();
                    }
                });
                break;

            case R.id.activity_register_phone_next://下一页
                // Both fields are read again here rather than reusing phoneText from the get-code
                // tap, so the number as it is now gets verified. Unlike get-code, only emptiness
                // is checked.
                String inputValidateCode = validateCodeEditText.getText().toString().trim();
                phoneText = phoneEditText.getText().toString().trim();
                if (TextUtils.isEmpty(inputValidateCode)) {
                    UIUtil.showToast(this, "请先获取验证码");
                } else if (TextUtils.isEmpty(phoneText)) {
                    UIUtil.showToast(this, "手机号不能为空");
                } else {
                    // The server checks the code against the one it sent to this phone.
                    final String phone = phoneText;
                    // The phone is copied into a final local so the anonymous callback can use it.
                    // The request carries the same prefix as get-code, followed by phone, "#" and
                    // the code.
                    mNetworkClient.doRequestData("11003" + phone + "#" + inputValidateCode, new NetworkClient.Response() {
                        @Override
                        public void onSuccess(Object object) {
                            Intent intent = new Intent(mContext, ResetPayPasswordActivity.class);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            // Finishing removes this step, so pressing back on the next screen
                            // does not return here. On failure nothing happens.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the Runnable cannot touch views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }

    /**
     * Resets count to 60 and swaps the get-code view for the timer before the first tick is
     * posted.
     */
    private void startTimer() {
        count = timerCount;
        getCodeTextView.setVisibility(View.GONE);
        timerTextView.setVisibility(View.VISIBLE);
        handler.post(runnable);
    }

    /**
     * Cancels the pending tick and restores the starting state: count at 60, get-code shown, timer
     * hidden.
     */
    private void stopTimer() {
        count = timerCount;
        getCodeTextView.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.GONE);
        handler.removeCallbacks(runnable);
    }
}
