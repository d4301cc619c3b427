/*
 * Runs the forgotten-password flow in two network steps. First the phone number is checked locally
 * and sent to the check-phone endpoint through the base class request helper. On success a random
 * six-digit code is made on the device and posted by SMS through NoHttpRequest, and only when that
 * post succeeds are account and code stored. The next button compares the typed code with the
 * stored one before opening ConfirmPasswordActivity with the account. A broadcast with the login
 * action closes the screen, and onDestroy cancels the SMS request and unregisters that receiver.
 */
package com.ralrinex.piyue.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.common.ui.typeface.EditTextForLanTingQianHei;
import com.ralrinex.piyue.utils.DefaultValues;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.NoHttpRequest;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.util.HashMap;
import java.util.Random;

/**
 * 忘记密码：检测手机号，发送短信验证码，验证通过后设置新密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, HttpResultWithTag {
	/**
	 * The only request routed through the tagged base class callbacks, which is why
	 * responseSuccess ignores the tag.
	 */
	private static final int REQUEST_TAG_CHECK_PHONE = 1;
	private EditTextForLanTingQianHei etIphone, etCode;
	private ImageView ivBack, ivGetCode, ivNext;
	private NoHttpRequest noHttpRequest = new NoHttpRequest();
	/**
	 * Set by checkPhone before the request and read by responseSuccess; a second tap on get-code
	 * overwrites it.
	 */
	private String phone;//检测中的手机号
	private String account;//已发送验证码的手机号
	/**
	 * account and code stay null until an SMS post succeeds, so before that any non-empty input
	 * gets the wrong-code toast.
	 */
	private String code;//已发送的验证码
	private LoginReceiver loginReceiver;

	public static void launch(Activity activity, String phone) {
		Intent intent = new Intent(activity, ForgetPwdActivity.class);
		intent.putExtra("phone", phone);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		findViews();
		// A missing extra gives null, which leaves the field empty.
		etIphone.setText(getIntent().getStringExtra("phone"));
		loginReceiver = new LoginReceiver();
		// Paired with unregisterReceiver in onDestroy; moving one without the other breaks the
		// pairing.
		registerReceiver(loginReceiver, new IntentFilter(DefaultValues.PIYUE_ACTION_LOGIN_KEY));
	}

	private void findViews() {
		etIphone = (EditTextForLanTingQianHei) findViewById(R.id.et_iphone);
		etCode = (EditTextForLanTingQianHei) findViewById(R.id.et_code);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivGetCode = (ImageView) findViewById(R.id.iv_get_code);
		ivNext = (ImageView) findViewById(R.id.iv_next);
		ivBack.setOnClickListener(this);
		ivGetCode.setOnClickListener(this);
		ivNext.setOnClickListener(this);
	}

	/**
	 * Any broadcast with the login action finishes this screen, whatever its extras.
	 */
	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_get_code:
			checkPhone();
			break;
		case R.id.iv_next:
			// Trimmed so spaces around the typed code do not cause a mismatch.
			String inputCode = etCode.getText().toString().trim();
			if (TextUtils.isEmpty(inputCode)) {
				ToastDialog.getInstance(this).show("请输入验证码");
			} else if (!inputCode.equals(code)) {
				ToastDialog.getInstance(this).show("验证码错误");
			} else {
				// Passes account, the number the code was actually sent to, not the current phone
				// field, which may have been edited since.
				ConfirmPasswordActivity.launch(this, account);
			}
			break;
		default:
			break;
		}
	}

	private void checkPhone() {
		phone = etIphone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastDialog.getInstance(this).show("请输入手机号码");
		} else if (!phone.matches("^1(3|5|7|8)\\d{9}$")) {
			ToastDialog.getInstance(this).show("请输入正确的手机号");
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("account", phone);
			// The result lands in responseSuccess or responseFail below, with the progress dialog
			// shown while it runs.
			postFileOrStringRequest(REQUEST_TAG_CHECK_PHONE, HttpDefaultUrl.HTTP_CHECK_PHONE, map,
					HttpProgressDialog.createDialog(this), this);
		}
	}

	/**
	 * 生成6位验证码，通过短信网关发送
	 */
	private void sendCode(final String phone) {
		// nextInt(1000000) gives 0..999999 and %06d pads it to six digits, so 42 becomes 000042.
		final String newCode = String.format("%06d", new Random().nextInt(1000000));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("content", "您的验证码是：" + newCode + "。请不要把验证码泄露给其他人。");
		// Uses the separate NoHttpRequest instance with inline callbacks rather than the tagged
		// base class path.
		noHttpRequest.postStringRequest(NoHttpRequest.HUYI_CODE_URL, map, HttpProgressDialog.createDialog(this),
				new NoHttpRequest.HttpResult() {
					@Override
					public void responseSuccess(String result) {
						// Stored only on success, so after a failed send the earlier number and
						// code still apply.
						account = phone;
						code = newCode;
						ToastDialog.getInstance(ForgetPwdActivity.this).show("验证码已发送");
					}

					@Override
					public void responseFail(NoHttpRequest.ResultErrorBean resultErrorBean) {
						ToastDialog.getInstance(ForgetPwdActivity.this).show(resultErrorBean.errorMsg);
					}
				});
	}

	@Override
	public void responseSuccess(int requestTag, String responseStr) {
		// Any success of the phone check sends the SMS to the number held in phone; the response
		// body is not read.
		sendCode(phone);
	}

	@Override
	public void responseFail(int requestTag, ResultErrorBean errorBean) {
		ToastDialog.getInstance(this).show(errorBean.errorMsg);
	}

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so the SMS request is stopped while the activity still
		// exists.
		noHttpRequest.cancelRequest();
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}
}
