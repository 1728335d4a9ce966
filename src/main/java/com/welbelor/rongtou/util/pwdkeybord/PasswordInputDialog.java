/*
 * Dialog over a layout chosen by the caller, which must hold the ids tips, password, confirm_btn
 * and cancel_btn. Either button closes it; only confirm passes the trimmed text to the listener.
 */
package com.welbelor.rongtou.util.pwdkeybord;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelor.rongtou.R;

/**
 * 支付密码输入框: shows the tips text, takes the password and hands it to the listener on OK.
 */
public class PasswordInputDialog extends Dialog implements View.OnClickListener {

	private TextView tipsView;
	private EditText passwordView;
	private InputDialogListener listener;

	public PasswordInputDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
		tipsView = (TextView) findViewById(R.id.tips);
		passwordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	public void setTipsText(String text) {
		tipsView.setText(text);
	}

	public void setListener(InputDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Closing comes first for both buttons, so the listener runs with the dialog already
		// dismissed.
		dismiss();
		// With no listener set, confirm just closes the dialog.
		if (v.getId() == R.id.confirm_btn && listener != null) {
			listener.onOK(passwordView.getText().toString().trim());
		}
	}

	public interface InputDialogListener {
		void onOK(String password);
	}
}
