/*
 * Keeps name/value text pairs in one SQLite table, holding the login's account and password and a
 * remembered user name. One instance per process, built on the application context, is handed out
 * by getInstance. Both saveSessionInfo and getSessionInfo leave their result in
 * WSDApplication.sessionInfo, so that field matches the table after either call.
 */
package com.welbelor.rongtou.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbelor.rongtou.WSDApplication;
import com.welbelor.rongtou.model.SessionInfo;

/**
 * 本地数据库: keeps the logged-in session and the last account name, so a login survives a
 * restart. Saving or clearing the session, and reading it, keep WSDApplication.sessionInfo the
 * same as the stored one.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "rongtou.db";
	private static final String TABLE = "setting";
	private static final String ACCOUNT = "account";
	private static final String PASSWORD = "password";
	private static final String USER_NAME = "userName";

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, so each setting has at most one row and put's replace
		// overwrites it.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveSessionInfo(String account, String password) {
		saveSessionInfo(new SessionInfo(account, password));
	}

	/**
	 * @param sessionInfo null logs out
	 */
	public void saveSessionInfo(SessionInfo sessionInfo) {
		if (sessionInfo == null) {
			// Only the two session rows go; the saved user name stays.
			getWritableDatabase().delete(TABLE, "name IN (?, ?)", new String[] { ACCOUNT, PASSWORD });
		} else {
			put(ACCOUNT, sessionInfo.account);
			put(PASSWORD, sessionInfo.password);
		}
		WSDApplication.sessionInfo = sessionInfo;
	}

	/**
	 * @return the saved session, or null when nobody is logged in
	 */
	public SessionInfo getSessionInfo() {
		String account = get(ACCOUNT);
		String password = get(PASSWORD);
		// Both rows must exist; if either is missing the user counts as logged out.
		WSDApplication.sessionInfo = account == null || password == null ? null : new SessionInfo(account, password);
		return WSDApplication.sessionInfo;
	}

	public String getUserName() {
		return get(USER_NAME);
	}

	public void setUserName(String userName) {
		put(USER_NAME, userName);
	}

	private void put(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", value);
		// replace drops the row with the same name before inserting, e.g. a second put of account
		// leaves one row with the new value.
		getWritableDatabase().replace(TABLE, null, values);
	}

	private String get(String name) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "value" }, "name = ?", new String[] { name }, null, null, null);
		try {
			// An unknown name yields null; the finally closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
