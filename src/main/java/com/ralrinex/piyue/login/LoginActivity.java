/*
 * Login screen that checks a phone number and password locally, posts them to the login endpoint
 * and, on a parsed reply, saves the user's identity and credentials to shared preferences before
 * it opens the main screen and closes itself. Input reaches login() from the login button or from
 * the keyboard's done action. The reply comes back through responseSuccess or responseFail under
 * REQUEST_TAG_LOGIN. A broadcast receiver, registered in findViews and unregistered in onDestroy,
 * closes the screen whenever the login action is broadcast, and the back key goes to the launcher
 * instead of closing the screen.
 */
package com.ralrinex.piyue.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonSyntaxException;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.common.ui.typeface.EditTextForLanTingQianHei;
import com.ralrinex.piyue.login.Bean.LoginInfoBean;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.utils.DefaultValues;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.NetUtil;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener, HttpResultWithTag {
	/**
	 * Tag that responseSuccess matches to tell the login reply apart from any other request.
	 */
	private final static int REQUEST_TAG_LOGIN = 1;
	private EditTextForLanTingQianHei etIphone, etPassword;
	private ImageView clearIphone, clearPassword, forgetPassword, ivLogin;
	private LoginInfoBean loginInfoBean;
	/**
	 * Trimmed inputs captured by login(); executeRequest sends them and saveLoginInfor stores
	 * them, so both must be set before the request goes out.
	 */
	private String account,password;
	private LoginReceiver loginReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Phones are locked to portrait, while tablets keep whatever orientation the system gives.
		if(!PiYueApplication.isTablet(this)){//手机在竖屏状态下才显示登录界面
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
		// findViews must run first, because initListener attaches listeners to the views it looks
		// up.
		findViews();
		initListener();
	}

	private void findViews() {
		etIphone = (EditTextForLanTingQianHei) findViewById(R.id.et_iphone);
		etPassword = (EditTextForLanTingQianHei) findViewById(R.id.et_password);
		clearIphone = (ImageView) findViewById(R.id.iv_iphone_clear);
		clearPassword = (ImageView) findViewById(R.id.iv_password_clear);
		forgetPassword = (ImageView) findViewById(R.id.iv_forget_password);
		ivLogin = (ImageView) findViewById(R.id.iv_login);
		// These watchers show or hide each clear icon as its field gains or loses text.
		etIphone.addTextChangedListener(iphWatchLis);
		etPassword.addTextChangedListener(pwdWatchLis);
		etPassword.setOnEditorActionListener(editDoneLis);
		// Any broadcast of the login action closes this screen; the receiver is unregistered again
		// in onDestroy.
		loginReceiver = new LoginReceiver();
		IntentFilter filterMessage = new IntentFilter();
		filterMessage.addAction(DefaultValues.PIYUE_ACTION_LOGIN_KEY);
		registerReceiver(loginReceiver, filterMessage);
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	private void initListener() {
		clearIphone.setOnClickListener(this);
		clearPassword.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		ivLogin.setOnClickListener(this);
	}

	/**
	 * start activity
	 * 
	 */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_iphone_clear:
			etIphone.getText().clear();
			break;
		case R.id.iv_password_clear:
			etPassword.getText().clear();
			break;
		case R.id.iv_forget_password:
			// Passes the trimmed phone text on, even when it is empty, so the forget-password
			// screen can start with it.
			ForgetPwdActivity.launch(LoginActivity.this, etIphone.getText()
					.toString().trim());
			break;
		case R.id.iv_login:
			login();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each showing a toast and focusing the
	 * field at fault. The keyboard is hidden and the request sent only after every check passes.
	 */
	private void login() {
		account = etIphone.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastDialog.getInstance(LoginActivity.this).show("请输入手机号码");
			setInputFocus(etIphone);
			return;
		} else if (!account.matches("^1(3|5|7|8)\\d{9}$")) {
			ToastDialog.getInstance(LoginActivity.this).show("请输入正确的手机号");
			setInputFocus(etIphone);
			return;
		} else if (TextUtils.isEmpty(password)) {
			ToastDialog.getInstance(LoginActivity.this).show("请输入密码");
			setInputFocus(etPassword);
			return;
		} else if (!(password.length() >= 6) || !(password.length() <= 20)) {
			ToastDialog.getInstance(LoginActivity.this).show("密码长度6-20位，请重新输入");
			setInputFocus(etPassword);
			return;
		} else if (!password.matches("[a-zA-Z0-9]+")) {
			ToastDialog.getInstance(LoginActivity.this).show("密码中不能包含特殊字符");
			setInputFocus(etPassword);
			return;
		}
		// Hides the keyboard using the window token of the view that currently has focus.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);// 关闭键盘
		executeRequest();
	}

	/**
	 * Makes the field focusable, gives it focus and asks the input method to show the keyboard for
	 * it.
	 */
	private void setInputFocus(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(editText, 0);
	}

	private void executeRequest() {
		// The request is sent only when NetUtil reports a value other than -1; otherwise nothing
		// more happens here.
		if (NetUtil.netIsAble(this) != -1) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account",account);
			map.put("password", password);
			// Shows a progress dialog and reports the result back to this activity under
			// REQUEST_TAG_LOGIN.
			postFileOrStringRequest(REQUEST_TAG_LOGIN, HttpDefaultUrl.HTTP_LOGIN,
					map, HttpProgressDialog.createDialog(this), this);
		}
	}
	
	private TextWatcher iphWatchLis = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// INVISIBLE keeps the icon's layout space, so the field does not shift as text comes
			// and goes.
			if (s.length() > 0) {
				clearIphone.setVisibility(View.VISIBLE);
			} else {
				clearIphone.setVisibility(View.INVISIBLE);
			}
		}
	};

	private TextWatcher pwdWatchLis = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				clearPassword.setVisibility(View.VISIBLE);
			} else {
				clearPassword.setVisibility(View.INVISIBLE);
			}
		}
	};

	private TextView.OnEditorActionListener editDoneLis = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Reacts to the done action or to IME_NULL, the Enter key. login() still re-checks
			// both fields after trimming, so spaces alone end in a validation toast.
			if (actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_DONE) {
				if (!TextUtils.isEmpty(etIphone.getText())
						&& !TextUtils.isEmpty(etPassword.getText())) {
					login();
				}
			}
			// Returning false lets the default editor-action handling run as well.
			return false;
		}

	};
	
	@Override
	public void responseSuccess(int requestTag, String responseStr) {
		switch (requestTag) {
		case REQUEST_TAG_LOGIN:
			try {
				// A malformed reply throws JsonSyntaxException and shows the generic failure
				// toast. A null result, as Gson gives for an empty reply, is silently ignored.
				loginInfoBean = gson.fromJson(responseStr, LoginInfoBean.class);
				if (loginInfoBean != null) {
					// Identity is stored before the main screen opens, and finish() then removes
					// this screen so back cannot return to it.
					saveLoginInfor(loginInfoBean.teacherId, loginInfoBean.phone,
							loginInfoBean.username);
					MainActivity.launch(LoginActivity.this,
							loginInfoBean.readType, loginInfoBean.subjectItems,
							loginInfoBean.schoolItems,loginInfoBean.readTypeFilter,loginInfoBean.subjectIdFilter);
					finish();
				}
			} catch (JsonSyntaxException e) {
				ToastDialog.getInstance(LoginActivity.this).show(getString(R.string.str_http_request_fail_style));
			}
			break;
		}
	}

	@Override
	public void responseFail(int requestTag, ResultErrorBean errorBean) {
		// Shows the error message carried by errorBean for any request tag.
		ToastDialog.getInstance(LoginActivity.this).show(errorBean.errorMsg);
	}
	
	/**
	 * Each profile value is written only when UtilMethod.isNull does not flag it, so an absent
	 * value leaves the earlier stored one in place. The account and password are always written
	 * from the fields that login() set.
	 */
	private void saveLoginInfor(String uTeacherId, String uPhone, String uUsername) {
		if (!UtilMethod.isNull(uTeacherId)) {
			UtilSharedpreferences.setSetting(getApplication(),
					"s_teacher_id", uTeacherId);
		}
		if (!UtilMethod.isNull(uPhone)) {
			UtilSharedpreferences.setSetting(getApplication(),
					"s_user_phone_num", uPhone);
		}
		if (!UtilMethod.isNull(uUsername)) {
			UtilSharedpreferences.setSetting(getApplication(),
					"s_user_nick_name", uUsername);
		}
		UtilSharedpreferences.setSetting(getApplication(),
				"account", account);
		UtilSharedpreferences.setSetting(getApplication(),
				"password", password);
	}
	
	
	// 返回键回到桌面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back press is handled here, not auto-repeats; it opens the home
			// screen and leaves this activity alive in its task.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0)) {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(mHomeIntent);
				return true;
			}
			// Other keys and repeated back events keep the default handling.
			return super.onKeyDown(keyCode, event);
		}

		@Override
		protected void onDestroy() {
			Log.i("Login", "LoginActivity==========onDestroy");
			super.onDestroy();
			// The null check and the reset keep the receiver from being unregistered twice.
			if (loginReceiver != null) {
				unregisterReceiver(loginReceiver);
				loginReceiver = null;
			}
		}
}
