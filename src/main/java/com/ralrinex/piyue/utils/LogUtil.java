/*
 * Sends app logging to android.util.Log behind the single isShowLog switch; the one-argument e, i
 * and d use the fixed PIYUE tag by delegating to the matching two-argument forms.
 */
package com.ralrinex.piyue.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "PIYUE";
	private static boolean isShowLog = true;

	public static void e(String msg) {
		if (isShowLog) {
			e(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (isShowLog) {
			i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (isShowLog) {
			d(TAG, msg);
		}
	}

	public static void e(String key, String msg) {
		if (isShowLog) {
			Log.e(key, msg);
		}
	}

	public static void i(String key, String msg) {
		if (isShowLog) {
			Log.i(key, msg);
		}
	}

	public static void d(String key, String msg) {
		if (isShowLog) {
			Log.d(key, msg);
		}
	}
}
