/*
 * Robolectric tests that drive the launch, login, forgotten-password and update screens against
 * the local server that TestSupport starts and resets before each test. Robolectric only records
 * the Intent of a started activity, so each test waits for that Intent with started and then
 * builds the next screen from it by hand. The helpers type, started and toast hold the shared
 * steps, and HomeTest also uses loginToHome to get the Intent that opens MainActivity. Checks
 * cover Intent extras, saved settings, log text, screen orientation, the update dialog's buttons,
 * the package it installs and the push click path.
 */
package com.ralrinex.piyue.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.io.ByteStreams;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.application.PiYueApplication;
import com.ralrinex.piyue.login.Bean.SchoolItem;
import com.ralrinex.piyue.login.Bean.SubjectItem;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 启动、登录、忘记密码（对着替身服务） */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// Runs before every test, so a password changed or a school blacklisted in one test is not
		// seen by the next.
		TestSupport.resetServer();
	}

	static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		// Focus moves to the field before the text is set, so any code that reads the focused view
		// while the text changes finds this field.
		et.requestFocus();
		shadowOf(a).setCurrentFocus(et);//Robolectric 的 getCurrentFocus 只认这里设的
		et.setText(text);
	}

	/** 等到 a 启动下一个界面，并返回其 Intent */
	static Intent started(Activity a) {
		// peekNextStartedActivity leaves the Intent in place, so the wait can poll it;
		// getNextStartedActivity then removes it, and a second call to started waits for the
		// screen after that one.
		TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void toast(String text) {
		// Only the newest toast is compared; text.equals gives false while no toast has been
		// shown, so the wait keeps polling instead of failing.
		TestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 在登录界面输入账号密码并点登录，返回打开首页的 Intent */
	public static Intent loginToHome(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_iphone, phone);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.iv_login).performClick();
		// The Intent appears only after the server answers the login request, which is why this
		// waits instead of reading it at once.
		return started(login);
	}

	@Test
	public void loginWithRightPairOpensHomeAndSavesSettings() {
		Intent home = loginToHome("13800000001", "abc123");
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The expected extras come from the server's reply for this account: read types 1|2|3,
		// three subjects and a first school with id 112.
		assertEquals("1|2|3", home.getStringExtra("readType"));
		assertEquals(3, ((ArrayList<SubjectItem>) home.getSerializableExtra("subjectItems")).size());
		assertEquals("112", ((ArrayList<SchoolItem>) home.getSerializableExtra("schoolItems")).get(0).schoolId);
		android.content.Context app = RuntimeEnvironment.getApplication();
		// Account and password are stored as well as the teacher data, because LaunchActivity logs
		// in again from these two settings.
		assertEquals("1", UtilSharedpreferences.getStrSetting(app, "s_teacher_id"));
		assertEquals("王丽", UtilSharedpreferences.getStrSetting(app, "s_user_nick_name"));
		assertEquals("13800000001", UtilSharedpreferences.getStrSetting(app, "account"));
		assertEquals("abc123", UtilSharedpreferences.getStrSetting(app, "password"));
		String token = PiYueApplication.getInstance().getTokenID();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {//日志里没有密码和设备号
			assertFalse(item.msg, item.msg.contains("abc123") || item.msg.contains(token));
		}
	}

	/** 6 寸多的手机不算 Pad：界面锁竖屏 */
	@Test
	@Config(qualifiers = "w411dp-h891dp-xxhdpi")
	public void sixInchPhoneIsLockedToPortrait() {
		// 411 by 891 dp is a diagonal of about 981 dp, or 6.1 inches at 160 dp per inch, so this
		// screen must still count as a phone.
		assertFalse(PiYueApplication.mIsPad);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
	}

	@Test
	public void badPhoneShortPasswordAndWrongPairAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The password is typed first and is valid, so only the phone number is wrong in the first
		// attempt.
		type(login, R.id.et_password, "abc123");
		type(login, R.id.et_iphone, "12800000001");
		login.findViewById(R.id.iv_login).performClick();
		// Both format errors are asserted right after the click with no wait, so they must appear
		// before any request is sent.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_iphone, "13800000001");
		type(login, R.id.et_password, "abc");
		login.findViewById(R.id.iv_login).performClick();
		assertEquals("密码长度6-20位，请重新输入", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "abc124");
		login.findViewById(R.id.iv_login).performClick();
		// A well-formed but wrong pair reaches the server, so its toast arrives later and is
		// awaited; no screen may open.
		toast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void launchLogsInWithSavedPairElseOpensLogin() {
		// Three launches: no saved pair opens login, a right saved pair goes straight to home and
		// finishes the launch screen, and a saved wrong password falls back to login.
		android.content.Context app = RuntimeEnvironment.getApplication();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(launch).getComponent().getClassName());

		UtilSharedpreferences.setSetting(app, "account", "13800000001");
		UtilSharedpreferences.setSetting(app, "password", "abc123");
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent home = started(launch);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1|2|3", home.getStringExtra("readType"));
		assertTrue(launch.isFinishing());

		UtilSharedpreferences.setSetting(app, "password", "abc124");
		launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), started(launch).getComponent().getClassName());
	}

	/** 以 versionName 启动，等到更新提示出现 */
	private static LaunchActivity launchAs(String versionName) {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Robolectric serves package info from this mutable record, so changing versionName
		// changes the version the app reads for itself.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
		ReflectionHelpers.setField(app, "versionName", null);// PiYueApplication 记着读过的版本
		// Clears the remembered latest dialog; without this the wait below would pass at once on
		// the previous launch's dialog.
		ShadowAlertDialog.reset();
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return launch;
	}

	/** 更新提示上的按钮，没有显示时为 null */
	private static Button button(int which) {
		Button b = ShadowAlertDialog.getLatestAlertDialog().getButton(which);
		// A button the dialog did not set is hidden, not removed, so visibility is what tells
		// whether that choice is offered.
		return b.getVisibility() == View.VISIBLE ? b : null;
	}

	/**
	 * The three versions fall into different bands of the server's answer: 0.9 may skip the
	 * update, 0.7 must update and 0.4 may only exit. A final run leaves older package files in the
	 * download folder and checks that the installed bytes are the ones the server serves.
	 */
	@Test
	public void updateIsSkippableForcedOrOnlyExitByVersionAndInstallsTheCurrentPackage() throws Exception {
		// 旧版本：以后再说，接着登录
		LaunchActivity launch = launchAs("0.9");
		Button later = button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("以后再说", later.getText().toString());
		later.performClick();
		assertEquals(LoginActivity.class.getName(), started(launch).getComponent().getClassName());
		// 低于强制版本：只能立即更新
		launchAs("0.7");
		assertEquals("立即更新", button(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(button(AlertDialog.BUTTON_NEGATIVE));
		// 不可用：只能退出，不登录
		launch = launchAs("0.4");
		assertNull(button(AlertDialog.BUTTON_NEGATIVE));
		Button exit = button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("退出", exit.getText().toString());
		exit.performClick();
		TestSupport.await(launch::isFinishing);
		// Exit finishes the launch screen asynchronously; afterwards no screen may have been
		// started, so login never opens.
		assertNull(shadowOf(launch).getNextStartedActivity());

		// 目录里留着以前的安装包，装的仍是服务端当前的包
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (String old : new String[] { "piyue.apk", "piyue-0.9.apk" }) {
			// These files hold "old"; if the app installed one of them instead of the downloaded
			// package, the byte comparison below would fail.
			Files.write(new File(app.getExternalFilesDir(null), old).toPath(), "old".getBytes("UTF-8"));
		}
		launch = launchAs("0.9");
		button(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = started(launch);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install Intent's data Uri must be readable through the ContentResolver for this
		// comparison to work.
		assertArrayEquals(ByteStreams.toByteArray(getClass().getResourceAsStream("/apk/piyue-1.0.apk")),
				ByteStreams.toByteArray(app.getContentResolver().openInputStream(install.getData())));
	}

	@Test
	public void forgottenPasswordIsResetBySmsCode() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_iphone, "13812345678");
		login.findViewById(R.id.iv_forget_password).performClick();
		Intent forgetIntent = started(login);
		// Each screen of the reset chain is built from the Intent its predecessor started, so
		// extras such as the phone number must be passed along.
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();
		assertEquals("13812345678", ((EditText) forget.findViewById(R.id.et_iphone)).getText().toString());
		forget.findViewById(R.id.iv_get_code).performClick();
		toast("该手机号未注册为阅卷老师");

		type(forget, R.id.et_iphone, "13700000003");
		forget.findViewById(R.id.iv_get_code).performClick();
		toast("验证码已发送");
		List<String> sms = TestSupport.startServer().smsLog();
		// Takes the first six-digit run after the number and a space: for a line "13700000003 code
		// 123456", group(1) is 123456.
		Matcher m = Pattern.compile("^13700000003 .*?(\\d{6})").matcher(sms.get(sms.size() - 1));
		assertTrue(m.find());
		type(forget, R.id.et_code, "12345");
		forget.findViewById(R.id.iv_next).performClick();
		// A five-digit code is refused right after the click, with no wait.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_code, m.group(1));
		forget.findViewById(R.id.iv_next).performClick();
		Intent confirmIntent = started(forget);
		assertEquals("13700000003", confirmIntent.getStringExtra("account"));

		ConfirmPasswordActivity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class, confirmIntent).setup().get();
		type(confirm, R.id.et_new_password, "newpw1");
		type(confirm, R.id.et_confirm_password, "newpw2");
		confirm.findViewById(R.id.iv_confirm_login).performClick();
		assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		type(confirm, R.id.et_confirm_password, "newpw1");
		confirm.findViewById(R.id.iv_confirm_login).performClick();
		assertEquals(MainActivity.class.getName(), started(confirm).getComponent().getClassName());
		// A successful reset opens home, then finishes all three earlier screens and saves the new
		// password for the next automatic login.
		TestSupport.await(() -> login.isFinishing() && forget.isFinishing() && confirm.isFinishing());
		assertEquals("newpw1", UtilSharedpreferences.getStrSetting(confirm, "password"));
	}

	@Test
	public void pushNotificationClickOpensTheApp() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		PushAgent.getInstance(app).clickNotification(new UMessage());
		TestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
		// An activity started from the application rather than from an activity needs
		// FLAG_ACTIVITY_NEW_TASK, so the flag must be set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
