/*
 * Lets the user set a new password for the account passed in the "account" extra, then signs in
 * with it. login() validates both fields and calls executeRequest, which posts the new password
 * with tag 1. When that reply reports ok, responseSuccess posts a login request with tag 2. The
 * tag 2 reply saves the user data, opens MainActivity, broadcasts the login action and closes this
 * screen. newPwd, set once in login(), is used by both requests and by saveLoginInfor.
 */
package com.ralrinex.piyue.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.bean.BaseBean;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.common.ui.typeface.EditTextForTypefaceArial;
import com.ralrinex.piyue.login.Bean.LoginInfoBean;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.utils.DefaultValues;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.util.HashMap;

/**
 * 设置新密码并登录界面
 */

public class ConfirmPasswordActivity extends BaseActivity implements View.OnClickListener, HttpResultWithTag {
    /**
     * 确认新密码
     */
    private static final int REQUEST_TAG_CONFIRM_PASSWORD = 1;
    /**
     * 登录
     */
    private static final int REQUEST_TAG_LOGIN = 2;
    private ImageView ivBack;
    private EditTextForTypefaceArial etNewPassword;
    private EditTextForTypefaceArial etConfirmPassword;
    private ImageView ClearNewPassword;
    private ImageView ClearConfirmPassword;
    private ImageView ivConfirmLogin;
    /**
     * Captured in login() at the moment of the tap, so later edits to the fields do not change
     * what the requests send or what is saved.
     */
    private String newPwd;
    private String confirmPwd;
    /**
     * 账号
     */
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmpassword);
        // launch() always supplies this extra; without it, account is null and that null is sent
        // with the requests.
        account = getIntent().getStringExtra("account");
        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!PiYueApplication.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // findViews must run first, because initListener attaches listeners to the views it finds.
        findViews();
        initListener();
    }

    private void findViews() {
        etNewPassword = (EditTextForTypefaceArial) findViewById(R.id.et_new_password);
        etConfirmPassword = (EditTextForTypefaceArial) findViewById(R.id.et_confirm_password);
        ClearNewPassword = (ImageView) findViewById(R.id.iv_new_password_clear);
        ClearConfirmPassword = (ImageView) findViewById(R.id.iv_confirm_password_clear);
        ivConfirmLogin = (ImageView) findViewById(R.id.iv_confirm_login);
        ivBack = (ImageView) findViewById(R.id.iv_back);
    }

    private void initListener() {
        ClearNewPassword.setOnClickListener(this);
        ClearConfirmPassword.setOnClickListener(this);
        ivConfirmLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        etNewPassword.addTextChangedListener(newPasswordWatchLis);
        etConfirmPassword.addTextChangedListener(confirmWatchLis);
        etConfirmPassword.setOnEditorActionListener(editDoneLis);
    }

    public static void launch(Activity activity, String account) {
        Intent intent = new Intent(activity, ConfirmPasswordActivity.class);
        intent.putExtra("account", account);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_new_password_clear:
                etNewPassword.getText().clear();
                break;
            case R.id.iv_confirm_password_clear:
                etConfirmPassword.getText().clear();
                break;
            case R.id.iv_confirm_login:
                login();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void login() {
        // Trimming means the trimmed value is the one validated and sent; for example, " abcdef "
        // becomes "abcdef", which has length 6 and passes.
        newPwd = etNewPassword.getText().toString().trim();
        confirmPwd = etConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastDialog.getInstance(this).show("请输入新的密码");
            setInputFocus(etNewPassword);
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastDialog.getInstance(this).show("请再次确认密码");
            setInputFocus(etConfirmPassword);
            return;
        }
        // The allowed length is 6 to 20 inclusive: "abcde" (5) fails, while "abcdef" (6) passes.
        // The checks run in order: empty fields, then lengths, then equality.
        if (6 > newPwd.length() || newPwd.length() > 20) {
            ToastDialog.getInstance(this).show("新的密码错误！");
            setInputFocus(etNewPassword);
            return;
        }
        if (6 > confirmPwd.length() || confirmPwd.length() > 20) {
            ToastDialog.getInstance(this).show("确认密码错误！");
            setInputFocus(etConfirmPassword);
            return;
        }
        // For example, "abcdef" and "abcdeg" both pass the length checks but fail here, so focus
        // returns to the confirmation field.
        if (!confirmPwd.equals(newPwd)) {
            ToastDialog.getInstance(this).show("密码不一致");
            setInputFocus(etConfirmPassword);
        } else {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the request's progress dialog appears.
            im.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
            executeRequest();
        }
    }

    /**
     * Makes the field focusable, focuses it and opens the soft keyboard, so the user can correct
     * the field named in the toast.
     */
    private void setInputFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Second step: signs in with the key "password", whereas the first request sends the same
     * value under "newpwd".
     */
    private void executeLoginRequest() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("account", account);
        paramsMap.put("password", newPwd);
        postFileOrStringRequest(REQUEST_TAG_LOGIN, HttpDefaultUrl.HTTP_LOGIN, paramsMap,
                HttpProgressDialog.createDialog(this), this);
    }

    /**
     * First step: sets the new password; its reply arrives in responseSuccess under
     * REQUEST_TAG_CONFIRM_PASSWORD.
     */
    private void executeRequest() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("account", account);
        paramsMap.put("newpwd", newPwd);
        postFileOrStringRequest(REQUEST_TAG_CONFIRM_PASSWORD, HttpDefaultUrl.HTTP_CONFIRM_LOGIN, paramsMap,
                HttpProgressDialog.createDialog(this), this);
    }

    private TextWatcher newPasswordWatchLis = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift as
            // text appears.
            if (s.length() > 0) {
                ClearNewPassword.setVisibility(View.VISIBLE);
            } else {
                ClearNewPassword.setVisibility(View.INVISIBLE);
            }
        }
    };
    private TextWatcher confirmWatchLis = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                ClearConfirmPassword.setVisibility(View.VISIBLE);
            } else {
                ClearConfirmPassword.setVisibility(View.INVISIBLE);
            }
        }
    };
    /**
     * Lets the keyboard's Done action, or an unspecified action, submit the form.
     */
    private TextView.OnEditorActionListener editDoneLis = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                // This check uses the untrimmed text, so a field holding only spaces passes here,
                // and login() then reports it as empty.
                if (!TextUtils.isEmpty(etNewPassword.getText()) && !TextUtils.isEmpty(etConfirmPassword.getText())) {
                    login();
                }
            }
            // Returning false leaves the action unconsumed, so the default keyboard handling still
            // runs.
            return false;
        }
    };

    @Override
    public void responseSuccess(int requestTag, String responseStr) {
        switch (requestTag) {
            case REQUEST_TAG_CONFIRM_PASSWORD:
                try {
                    BaseBean baseBean = gson.fromJson(responseStr, BaseBean.class);
                    // A reply whose ok is false starts no login request.
                    if (baseBean.ok) {
                        // The login request starts first, and the success toast shows while it
                        // runs.
                        executeLoginRequest();
                        ToastDialog.getInstance(this).show("修改密码成功");
                    }
                } catch (JsonSyntaxException e) {
                }
                break;
            case REQUEST_TAG_LOGIN:
                try {
                    // Gson returns null for an empty response body; the null check guards that
                    // case.
                    final LoginInfoBean loginInfoBean = gson.fromJson(responseStr, LoginInfoBean.class);
                    if (loginInfoBean != null) {
                        // 保存用户数据
                        saveLoginInfor(loginInfoBean.teacherId, loginInfoBean.phone, loginInfoBean.username);
                        // 启动主界面
                        MainActivity.launch(this, loginInfoBean.readType, loginInfoBean.subjectItems,
                                loginInfoBean.schoolItems, loginInfoBean.readTypeFilter, loginInfoBean.subjectIdFilter);
                        // Sends the login action broadcast so that components registered for it
                        // can react. finish() removes this screen from the back stack.
                        Intent intents = new Intent();
                        intents.setAction(DefaultValues.PIYUE_ACTION_LOGIN_KEY);
                        this.sendBroadcast(intents);
                        this.finish();
                    }
                } catch (JsonSyntaxException e) {
                    ToastDialog.getInstance(this).show(getString(R.string.str_http_request_fail_style));
                }
            default:
                break;
        }
    }

    /**
     * Each optional field is stored only when UtilMethod.isNull rejects it, otherwise the
     * previously saved value stays. The account and the new password are always written.
     */
    private void saveLoginInfor(String uTeacherId, String uPhone, String uUsername) {

        if (!UtilMethod.isNull(uTeacherId)) {
            UtilSharedpreferences.setSetting(getApplication(), "s_teacher_id", uTeacherId);
        }
        if (!UtilMethod.isNull(uPhone)) {
            UtilSharedpreferences.setSetting(getApplication(), "s_user_phone_num", uPhone);
        }
        if (!UtilMethod.isNull(uUsername)) {
            UtilSharedpreferences.setSetting(getApplication(), "s_user_nick_name", uUsername);
        }
        UtilSharedpreferences.setSetting(getApplication(), "account", account);
        UtilSharedpreferences.setSetting(getApplication(), "password", newPwd);
    }

    @Override
    public void responseFail(int requestTag, ResultErrorBean errorBean) {
        // Both request tags end here on failure and show the server's error message.
        ToastDialog.getInstance(this).show(errorBean.errorMsg);
    }

}
