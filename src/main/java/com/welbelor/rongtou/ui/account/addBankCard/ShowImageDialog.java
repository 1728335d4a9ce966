/*
 * Shows the dialog_image layout in a title-less dialog over a transparent window background;
 * AddBankCardActivity opens it from its limit tab.
 */
package com.welbelor.rongtou.ui.account.addBankCard;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welbelor.rongtou.BaseActivity;
import com.welbelor.rongtou.R;

/**
 *弹出式对话框显示图片
 */
public class ShowImageDialog extends DialogFragment {
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//设置Dialog为隐藏标题
		return inflater.inflate(R.layout.dialog_image, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable());//设置DialogFragment背景透明
		setStyle(DialogFragment.STYLE_NO_INPUT, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Lets the back key dismiss the dialog.
		setCancelable(true);
	}

	public static void show(BaseActivity activity) {
		ShowImageDialog showImageDialog = new ShowImageDialog();
		// No tag is given, so repeated taps can add separate instances.
		showImageDialog.show(activity.getSupportFragmentManager(), null);
	}

}
