/*
 * Builds a dialog with no title, a transparent background and only an indeterminate ProgressBar as
 * content, to be passed into request calls as the loading indicator; createDialog is the only way
 * to get one.
 */
package com.ralrinex.piyue.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 描述: 网络请求时的加载框
 * 
 */
public class HttpProgressDialog extends Dialog {

	private HttpProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(new ProgressBar(context));
		// Only touches outside are turned off, so the dialog stays cancelable by the back key.
		setCanceledOnTouchOutside(false);
	}

	public static HttpProgressDialog createDialog(Context context) {
		return new HttpProgressDialog(context);
	}
}
