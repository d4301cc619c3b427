/*
 * Startup screen that chains a version check, an optional update dialog and an automatic login
 * with stored credentials, ending in MainActivity or LoginActivity. Both requests go through the
 * base class helper with this as callback, and responseSuccess tells them apart by tag. A request
 * failure or malformed JSON leads to the login screen. From the update dialog the user can instead
 * download an APK and hand it to the system installer.
 */
package com.ralrinex.piyue.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.google.gson.JsonSyntaxException;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.activity.BaseActivity;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.login.Bean.CheckUpdateBean;
import com.ralrinex.piyue.login.Bean.LoginInfoBean;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.HttpResultWithTag;
import com.ralrinex.piyue.utils.http.NoHttpDownload;
import com.ralrinex.piyue.utils.http.ResultErrorBean;

import java.io.File;
import java.util.HashMap;

/**
 * 启动页：检查更新，再用保存的账号密码自动登录，否则进入登录界面
 */
public class LaunchActivity extends BaseActivity implements HttpResultWithTag {
	private static final int REQUEST_TAG_CHECK_VERSION = 1;
	private static final int REQUEST_TAG_LOGIN = 2;
	private NoHttpDownload noHttpDownload = new NoHttpDownload();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		// No parameters and no progress dialog, so only the launch layout shows during the check.
		postFileOrStringRequest(REQUEST_TAG_CHECK_VERSION, HttpDefaultUrl.HTTP_CHECK_VERSION, null, null, this);
	}

	/**
	 * 用保存的账号密码登录，没有则进入登录界面
	 */
	private void autoLogin() {
		String account = UtilSharedpreferences.getStrSetting(getApplicationContext(), "account");
		String password = UtilSharedpreferences.getStrSetting(getApplicationContext(), "password");
		// If either stored value is missing, as UtilMethod.isNull judges it, no request is sent
		// and the login screen opens.
		if (UtilMethod.isNull(account) || UtilMethod.isNull(password)) {
			toLogin();
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("password", password);
		postFileOrStringRequest(REQUEST_TAG_LOGIN, HttpDefaultUrl.HTTP_LOGIN, map, HttpProgressDialog.createDialog(this), this);
	}

	private void toLogin() {
		LoginActivity.launch(this);
		// Finished so that back from the login screen does not return to this one.
		finish();
	}

	/**
	 * 更新提示：不可用时只能退出，强制更新不可跳过，普通版本可以跳过
	 */
	private void showUpdateDialog(final CheckUpdateBean bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本" + bean.versionName);
		builder.setMessage(bean.content);
		builder.setCancelable(false);
		// updateUsable 0 replaces the message and offers only an exit; with setCancelable(false)
		// there is no way past the dialog.
		if (bean.updateUsable == 0) {
			builder.setMessage("当前版本已不可用，请更新后再使用");
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		} else {
			builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadApk(bean);
				}
			});
			// Only updatetype 0 adds a skip button, which continues to auto login; any other value
			// leaves update as the only choice.
			if (bean.updatetype == 0) {
				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						autoLogin();
					}
				});
			}
		}
		builder.create().show();
	}

	/**
	 * 下载新版本，完成后交给系统安装；文件按版本命名，旧版本的安装包不会被当成新版本
	 */
	private void downloadApk(final CheckUpdateBean bean) {
		// Named by versionName in the app's external files directory, so version 2.1 is saved as
		// piyue-2.1.apk.
		final File apk = new File(getExternalFilesDir(null), "piyue-" + bean.versionName + ".apk");
		final Dialog dialog = HttpProgressDialog.createDialog(this);
		// The dialog shows only when the downloader reports downloading, and is dismissed on
		// success, failure or cancel.
		noHttpDownload.downloadFile(bean.updateUrl, apk.getName(), apk.getParent(), new NoHttpDownload.DownloadFileListener() {
			@Override
			public void downloading() {
				dialog.show();
			}

			@Override
			public void downloadSuccess() {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The FileProvider authority is the package name plus .fileprovider and must match
				// the provider's declared authority; the read-grant flag lets the installer open
				// the file.
				intent.setDataAndType(FileProvider.getUriForFile(LaunchActivity.this, getPackageName() + ".fileprovider", apk),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(intent);
				finish();
			}

			@Override
			public void downloadFail() {
				dialog.dismiss();
				ToastDialog.getInstance(LaunchActivity.this).show("下载失败，请稍后再试");
				// After a failed download a skippable update goes on to login, while a forced one
				// closes the screen.
				if (bean.updatetype == 0) {
					autoLogin();
				} else {
					finish();
				}
			}

			@Override
			public void downloadCancel() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void responseSuccess(int requestTag, String responseStr) {
		try {
			switch (requestTag) {
			case REQUEST_TAG_CHECK_VERSION:
				CheckUpdateBean checkUpdateBean = gson.fromJson(responseStr, CheckUpdateBean.class);
				// A null bean, as from an empty body, or isUpdate false skips the dialog and goes
				// straight to auto login.
				if (checkUpdateBean != null && checkUpdateBean.isUpdate) {
					showUpdateDialog(checkUpdateBean);
				} else {
					autoLogin();
				}
				break;
			case REQUEST_TAG_LOGIN:
				LoginInfoBean loginInfoBean = gson.fromJson(responseStr, LoginInfoBean.class);
				// Five fields of the login response are handed to MainActivity, and this screen
				// closes.
				MainActivity.launch(this, loginInfoBean.readType, loginInfoBean.subjectItems,
						loginInfoBean.schoolItems, loginInfoBean.readTypeFilter, loginInfoBean.subjectIdFilter);
				finish();
				break;
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON from either request falls back to the login screen.
			toLogin();
		}
	}

	@Override
	public void responseFail(int requestTag, ResultErrorBean errorBean) {
		// Both the version check and the login fall back here, so an unreachable server still ends
		// on the login screen.
		toLogin();
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so leaving mid-download stops the transfer.
		noHttpDownload.cancelDown();
		super.onDestroy();
	}
}
