/*
 * Thin wrappers used by the screens: a short Toast with the given text, and info or error lines to
 * android.util.Log under the caller's tag.
 */
package com.welbelor.rongtou.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Toasts and logging shared by every screen.
 */
public class UIUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
