/*
 * Static helpers that read and write one private SharedPreferences file of app settings.
 */
package com.ralrinex.piyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述: 本地设置（登录信息、字体大小）
 * 
 */
public class UtilSharedpreferences {

	private static final String SETTING_NAME = "piyue_setting";

	private static SharedPreferences getSettings(Context context) {
		// Every helper opens the same file, so clearSetting removes everything the setters have
		// stored.
		return context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE);
	}

	public static void setSetting(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		getSettings(context).edit().putString(key, value).commit();
	}

	public static void setSetting(Context context, String key, int value) {
		getSettings(context).edit().putInt(key, value).commit();
	}

	/** 没有设置时返回 "" */
	public static String getStrSetting(Context context, String key) {
		return getSettings(context).getString(key, "");
	}

	/** 字体大小档位 -2..2，没有设置时为 0 */
	public static int getFontIntSetting(Context context, String key) {
		// A missing key gives 0.
		return getSettings(context).getInt(key, 0);
	}

	/** 退出登录时清空 */
	public static void clearSetting(Context context) {
		// Clears every key in this file, not only the login entries.
		getSettings(context).edit().clear().commit();
	}
}
