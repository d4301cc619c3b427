/*
 * Reports whether a connected network exists and, if so, its ConnectivityManager type.
 */
package com.ralrinex.piyue.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述: 网络状态
 * 
 */
public class NetUtil {

	/**
	 * 没有网络返回 -1，否则返回网络类型（ConnectivityManager.TYPE_xxx）
	 */
	public static int netIsAble(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which is handled
		// below.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Type constants are non-negative, so they never clash with the -1 "no network" result.
		return info.getType();
	}
}
