/*
 * Stateless static helpers for screen and navigation-bar sizes, soft keyboard, network state,
 * click debouncing and time formatting. The only shared state is lastClickTime, read and written
 * by isFastClick.
 */
package com.ralrinex.piyue.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralrinex.piyue.utils.http.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述: 常用工具方法
 * 
 */
public class UtilMethod {

	// 两次点击的最短间隔（毫秒）
	private static final int MIN_CLICK_DELAY_TIME = 500;
	/**
	 * Starting at -500 makes the first call's delta at least 500, so it is never treated as a fast
	 * click, even just after boot.
	 */
	private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

	/**
	 * 字符串是否为 null 或空
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕可用高度（px），不含虚拟按键
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the system has no status_bar_height dimension.
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * 屏幕的真实高度（含虚拟按键）
	 */
	public static int getDpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		// Despite its name, this returns the full display height in pixels, including system bars.
		return dm.heightPixels;
	}

	/**
	 * 底部虚拟按键（导航栏）的高度
	 */
	public static int getBottomStatusHeight(Context context) {
		// Full display height minus usable height; gives 0 when no on-screen navigation bar takes
		// space.
		return getDpi(context) - getScreenHeight(context);
	}

	/**
	 * 是否有虚拟按键（导航栏）
	 */
	public static boolean checkDeviceHasNavigationBar(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		// An id of 0 means the system resource is absent, which is treated as no navigation bar.
		return id > 0 && res.getBoolean(id);
	}

	/**
	 * 是否横屏
	 */
	public static boolean isScreenChange(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 弹出软键盘，给 view 里有焦点的输入框
	 */
	public static void popSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = view.findFocus();
		// Falls back to the view itself when nothing inside it has focus.
		imm.showSoftInput(focused != null ? focused : view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		// NetUtil returns -1 only when no connected network exists.
		return NetUtil.netIsAble(context) != -1;
	}

	/**
	 * 是否快速点击：离上次有效点击不到 MIN_CLICK_DELAY_TIME 时返回 true
	 */
	public static boolean isFastClick() {
		long time = SystemClock.uptimeMillis();
		long delta = time - lastClickTime;
		// Clicks at 1000 and 1300 ms: the second returns true and lastClickTime stays 1000, so a
		// click at 1600 (delta 600) passes; rejected clicks do not extend the window.
		if (delta >= 0 && delta < MIN_CLICK_DELAY_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 秒数转成 "mm:ss"，满一小时为 "HH:mm:ss"，如 75 -> "01:15"
	 */
	public static String secToTime(int time) {
		// 3725 s gives hour 1, minute 2, second 5, so "01:02:05"; below one hour the hour part is
		// omitted.
		int hour = time / 3600;
		int minute = time % 3600 / 60;
		int second = time % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 秒数时间戳（文本）转成 "HH:mm"
	 */
	public static String getStrTime_HHmm(String cc_time) {
		// The text holds seconds and is multiplied by 1000 for Date; non-numeric text throws
		// NumberFormatException, and the device's default time zone is used.
		return new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(cc_time) * 1000L));
	}

	/**
	 * 是否今年，year 如 "2024"
	 */
	public static boolean isThisYear(String year) {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR)).equals(year);
	}

	/**
	 * 是否本月，month 为 1..12
	 */
	public static boolean isThisMonth(int month) {
		// Calendar.MONTH is zero-based, hence the +1 to compare with 1..12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1 == month;
	}
}
