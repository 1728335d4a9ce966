/*
 * Holds an account and password pair. The no-argument constructor leaves both null.
 */
package com.welbelor.rongtou.model;

public class SessionInfo extends BaseModel {
	public String account;
	public String password;

	public SessionInfo(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public SessionInfo() {
	}
}
