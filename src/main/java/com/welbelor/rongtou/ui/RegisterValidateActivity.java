/*
 * First registration step: it validates a phone number and asks the server to send it a
 * verification code. It then submits phone and code, and on success forwards both to
 * RegisterActivity. While a code is pending, a Handler-driven countdown replaces the get-code
 * button with a seconds label. startTimer and stopTimer switch the two views, and onDestroy
 * cancels any pending tick.
 */
package com.welbelor.rongtou.ui;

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

public class RegisterValidateActivity extends BaseActivity {

	TextView phoneEditText;
	EditText validateCodeEditText;
	TextView getCodeTextView, timerTextView;
	View nextView;
	String phoneText;

	/**
	 * Countdown length in seconds; count is reset to it each time the timer starts or stops.
	 */
	final int timerCount = 60;
	int count = timerCount;
	private Handler handler = new Handler();
	/**
	 * Each run decrements count and reposts itself one second later. Posted at once with count 60,
	 * the first tick shows 59. The 60th tick, about 59 seconds later, reaches 0, restores the
	 * get-code button and stops reposting.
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
		setContentView(R.layout.activity_register_validate);
		phoneEditText = (TextView) findViewById(R.id.activity_register_phone_number);
		validateCodeEditText = (EditText) findViewById(R.id.activity_register_phone_validateCode);
		getCodeTextView = (TextView) findViewById(R.id.activity_register_phone_getCode);
		timerTextView = (TextView) findViewById(R.id.activity_register_phone_timer);

		nextView = findViewById(R.id.activity_register_phone_next);

		getCodeTextView.setOnClickListener(this);
		nextView.setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		setTitleBarCenterText("注册");
	}

	@Override
	protected void onEventClick(View v) {
		super.onEventClick(v);
		int id = v.getId();
		if (id == R.id.activity_register_phone_getCode) {
			phoneText = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phoneText)) {
				UIUtil.showToast(this, "手机号不能为空");
			} else if (phoneText.length() != 11) {
				UIUtil.showToast(this, "手机号位数不正确");
			} else if (!StringHelper.isPhoneNumber(phoneText)) {
				UIUtil.showToast(this, "手机号不正确");
			} else {
				mNetworkClient.doRequestData("11003" + phoneText, new NetworkClient.Response() {

					@Override
					public void onSuccess(Object data) {
						// The countdown starts only after the server accepts the request; a
						// failure resets the button through stopTimer.
						startTimer();
						UIUtil.showToast(getApplicationContext(), "验证码正在发送到你的手机上，请注意查看");
					};

					@Override
					public void onFail(Object data) {
						stopTimer();
					}
				});
			}

		} else if (id == R.id.activity_register_phone_next) {
			String codeString = validateCodeEditText.getText().toString().trim();
			phoneText = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(codeString)) {
				UIUtil.showToast(this, "请先获取验证码");
			} else if (TextUtils.isEmpty(phoneText)) {
				UIUtil.showToast(this, "手机号不能为空");
			} else {
				// The server checks the code against the one it sent to this phone.
				final String phone = phoneText, code = codeString;
				mNetworkClient.doRequestData("11003" + phone + "#" + code, new NetworkClient.Response() {

					@Override
					public void onSuccess(Object data) {
						Intent intent = new Intent(mContext, RegisterActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("code", code);
						startActivity(intent);
						finish();
					}

					@Override
					public void onFail(Object data) {
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending tick keeps the runnable from touching views after the activity is
		// gone.
		handler.removeCallbacks(runnable);
	}

	private void startTimer() {
		count = timerCount;
		getCodeTextView.setVisibility(View.GONE);
		timerTextView.setVisibility(View.VISIBLE);
		handler.post(runnable);
	}

	private void stopTimer() {
		count = timerCount;
		getCodeTextView.setVisibility(View.VISIBLE);
		timerTextView.setVisibility(View.GONE);
		handler.removeCallbacks(runnable);
	}

}
