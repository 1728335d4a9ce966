/*
 * EditText for a short code: an InputFilter limits it to six characters on one line, so
 * getPassWord returns at most six. setPasswordType switches to visible-password input for
 * TEXTVISIBLE, and setPasswordVisibility toggles between plain and masked display.
 */
package com.welbelor.rongtou.util.pwdkeybord;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The code field of the SMS dialog: one field that takes up to six characters.
 */
public class GridPasswordView extends EditText {

	private static final int PASSWORD_LENGTH = 6;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		setSingleLine(true);
	}

	public String getPassWord() {
		return getText().toString();
	}

	public void setPasswordType(PasswordType passwordType) {
		if (passwordType == PasswordType.TEXTVISIBLE) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	public void setPasswordVisibility(boolean visible) {
		// HideReturnsTransformationMethod shows the characters as typed;
		// PasswordTransformationMethod masks them.
		setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
	}
}
