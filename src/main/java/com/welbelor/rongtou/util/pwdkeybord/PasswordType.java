package com.welbelor.rongtou.util.pwdkeybord;

/**
 * How GridPasswordView shows what is typed.
 */
public enum PasswordType {
	TEXTVISIBLE
}
