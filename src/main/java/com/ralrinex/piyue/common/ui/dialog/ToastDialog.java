/*
 * Shows a short Toast; each getInstance call builds a new wrapper that holds the application
 * context rather than the caller's.
 */
package com.ralrinex.piyue.common.ui.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述: 提示信息
 * 
 */
public class ToastDialog {

	private Context mContext;

	private ToastDialog(Context context) {
		// Taking the application context means a wrapper does not hold on to the Activity that
		// created it.
		mContext = context.getApplicationContext();
	}

	public static ToastDialog getInstance(Context context) {
		return new ToastDialog(context);
	}

	public void show(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
