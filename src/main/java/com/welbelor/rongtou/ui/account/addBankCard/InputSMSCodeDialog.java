/*
 * Shows a title-less dialog with a grid input for a six-character SMS code and hands a valid code
 * to the OnSubmitListener given to showDialog. onCreateView drops the title and inflates the
 * layout. onActivityCreated then finds the grid and the submit button and wires the button to
 * onClick, which checks the code before calling the listener.
 */
package com.welbelor.rongtou.ui.account.addBankCard;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;
import com.welbelor.rongtou.util.UIUtil;
import com.welbelor.rongtou.util.pwdkeybord.GridPasswordView;
import com.welbelor.rongtou.util.pwdkeybord.PasswordType;

/**
 *弹出式对话框（输入验证码）
 */
public class InputSMSCodeDialog extends DialogFragment implements View.OnClickListener {
	private GridPasswordView gridPasswordView;
	private Button btn_submit;
	private OnSubmitListener onSubmitListener;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//设置Dialog为隐藏标题
		return inflater.inflate(R.layout.dialog_inputsmscode, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty ColorDrawable replaces the window's default background, so only the inflated
		// layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());//设置DialogFragment背景透明
		setStyle(DialogFragment.STYLE_NO_INPUT, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		gridPasswordView = (GridPasswordView) getView().findViewById(R.id.mGridPasswordView);
		// Entered characters are shown as typed rather than masked.
		gridPasswordView.setPasswordType(PasswordType.TEXTVISIBLE);
		gridPasswordView.setPasswordVisibility(true);

		btn_submit = (Button) getView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			String code = gridPasswordView.getPassWord().trim();

			// Emptiness is checked first so a blank entry gets its own message; after that, any
			// length other than 6, e.g. five digits, gets the incomplete message.
			if (TextUtils.isEmpty(code)) {
				UIUtil.showToast(getActivity(), "验证码不能为空");
				return;
			}

			if (code.length() != 6) {
				UIUtil.showToast(getActivity(), "请输入完整的验证码");
				return;
			}

			// The listener is normally set through setOnSubmitListener, which showDialog calls
			// before showing.
			if (onSubmitListener != null)
				onSubmitListener.onSubmit(code);

		}
	}

	public static void showDialog(BaseActivity activity, OnSubmitListener onSubmitListener) {
		InputSMSCodeDialog inputSMSCodeDialog = new InputSMSCodeDialog();
		inputSMSCodeDialog.setOnSubmitListener(onSubmitListener);
		// Shown without a tag, so each call adds a separate dialog to the activity's fragment
		// manager.
		inputSMSCodeDialog.show(activity.getSupportFragmentManager(), null);
	}

	public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
		this.onSubmitListener = onSubmitListener;
	}

	public interface OnSubmitListener {
		void onSubmit(String content);
	}

}
