/*
 * Robolectric tests of the home screen, reached each time through LoginTest.loginToHome against
 * the TestSupport server, which is reset before every test. openHome keeps the ActivityController
 * and the activity in fields that drag, the recreate test and most assertions use. ask posts form
 * fields straight to the server to read back what the app stored there, and blacklist turns the
 * login reply's school list into a sorted set of ids. Tests cover the shown data and reminder
 * switch, recreation, sign-out, pull-down task taking, the filter panel, blacklist editing and
 * search, and refresh by alarm and by push message.
 */
package com.ralrinex.piyue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.login.Bean.SchoolItem;
import com.ralrinex.piyue.login.LoginActivity;
import com.ralrinex.piyue.login.LoginTest;
import com.ralrinex.piyue.marking.MarkActivity;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.Service.CheckNewService;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.TreeSet;

/** 首页（对着替身服务） */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Kept so a test can recreate the activity; home is replaced after recreate and by every
	 * openHome call.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.resetServer();
	}

	/** 经登录界面登录后打开首页，等首页数据显示 */
	private TextView openHome(String phone, String password) {
		// The login screen's Intent carries the extras MainActivity reads, so home starts just as
		// it would after a real login.
		controller = Robolectric.buildActivity(MainActivity.class, LoginTest.loginToHome(phone, password)).setup();
		home = controller.get();
		TextView task = (TextView) home.findViewById(R.id.tv_piyuetask);
		// The task count text stays empty until the home data reply is shown, so nonempty text
		// marks that point.
		TestSupport.await(() -> task.getText().length() > 0);
		return task;
	}

	/** 直接问替身服务：首页数据或登录信息，用来看它存下了什么 */
	private static JsonObject ask(String path, String fields) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HttpDefaultUrl.IP + path).openConnection();
		c.setDoOutput(true);
		// The body is sent without URL encoding, so callers must pass fields that are already
		// valid form text.
		c.getOutputStream().write(fields.getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	private static TreeSet<String> blacklist() throws Exception {
		TreeSet<String> ids = new TreeSet<>();
		// The login reply's schoolItems list is read as the current blacklist. A TreeSet sorts ids
		// as strings, so {"12", "112"} prints as "[112, 12]", and the expected strings in the
		// tests follow this order.
		ask("piyue/login/index", "account=13800000001&password=abc123").getAsJsonArray("schoolItems")
				.forEach(s -> ids.add(s.getAsJsonObject().get("schoolId").getAsString()));
		return ids;
	}

	private static int background(View v) {
		// Backgrounds are compared by the resource they were made from, since each reminder state
		// uses a separate drawable.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** 在首页上从 y1 拖到 y2 再松手（触摸事件从窗口进入） */
	private void drag(int y1, int y2) {
		View decor = home.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Events enter at the decor view so every parent layout sees them as with a real touch; a
		// single move covers the whole drag, for example 300 px from y 100 to y 400.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y2, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y2, 0));
	}

	private void idleFor(int ms) {
		// Advances the main looper's clock, running posted and delayed work such as panel
		// animations that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void homeShowsDataAndSwitchesReminder() throws Exception {
		TextView task = openHome("13800000001", "abc123");
		assertEquals("王丽", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
		// The count shown must equal the server's markingTaskCount followed by the "个任务" suffix.
		assertEquals(ask("piyue/marking/home", "teacherId=1").get("markingTaskCount").getAsString() + "个任务", task.getText().toString());
		View sound = home.findViewById(R.id.iv_first_sound);
		assertEquals(R.drawable.fisrt_sound_notice_unchk_dwn, background(sound));
		// One click must switch the reminder drawable and store isRecvNotif 0 on the server.
		sound.performClick();
		TestSupport.await(() -> background(sound) == R.drawable.fisrt_sound_notice_unchk_dis);
		assertEquals(0, ask("piyue/marking/home", "teacherId=1").get("isRecvNotif").getAsInt());
	}

	@Test
	public void rotationKeepsHomeDataWithoutAsking() {
		String count = openHome("13800000001", "abc123").getText().toString();
		// recreate destroys and rebuilds the activity as a configuration change does; the values
		// are read without waiting, so they must be back at once.
		home = controller.recreate().get();
		assertEquals(count, ((TextView) home.findViewById(R.id.tv_piyuetask)).getText().toString());
		assertEquals(R.drawable.fisrt_sound_notice_unchk_dwn, background(home.findViewById(R.id.iv_first_sound)));
	}

	@Test
	public void signOutClearsSettingsAndOpensLogin() {
		openHome("13800000001", "abc123");
		home.findViewById(R.id.iv_signout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> home.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", UtilSharedpreferences.getStrSetting(home, "s_teacher_id"));
		// Teacher id and password read back empty after sign-out, so a later launch does not log
		// in automatically.
		assertEquals("", UtilSharedpreferences.getStrSetting(home, "password"));
	}

	@Test
	public void pullDownTakesWaitingTaskOrShowsMessage() {
		// This account has no waiting task, so the pull only shows a toast; showedToast checks
		// every toast, not just the latest.
		openHome("13900000002", "def456");
		drag(100, 400);
		TestSupport.await(() -> ShadowToast.showedToast("暂无可批阅的任务"));//启动时问未完成任务的回答可能更晚到

		// A second openHome replaces home; this account's pull takes task 1001 and hands it to
		// MarkActivity.
		openHome("13800000001", "abc123");
		drag(100, 400);
		TestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent mark = shadowOf(home).getNextStartedActivity();
		assertEquals(MarkActivity.class.getName(), mark.getComponent().getClassName());
		assertEquals(1001, ((MarkTaskBean) mark.getSerializableExtra("markTaskBean")).taskId);
	}

	@Test
	public void filterSendsChosenSubjectsAndTypes() throws Exception {
		TextView task = openHome("13800000001", "abc123");
		home.findViewById(R.id.rl_taskNum).performClick();
		// Lets the panel's opening animation finish before its items are clicked.
		idleFor(400);
		ViewGroup subjects = (ViewGroup) home.findViewById(R.id.ll_item_subject);
		ViewGroup types = (ViewGroup) home.findViewById(R.id.ll_item_type);
		// The expected filters show that each click drops the clicked entry, for example read
		// types go from 1|2|3 to 1|2.
		subjects.getChildAt(0).findViewById(R.id.tv_content).performClick();
		types.getChildAt(2).findViewById(R.id.tv_content).performClick();
		assertTrue(home.findViewById(R.id.iv_taskIcon).isSelected());
		// Clearing the text makes the wait below pass only on the reply that follows the filter
		// change.
		task.setText("");
		home.findViewById(R.id.view_space).performClick();
		TestSupport.await(() -> task.getText().length() > 0);
		JsonObject teacher = ask("piyue/login/index", "account=13800000001&password=abc123");
		assertEquals("2|3", teacher.get("subjectIdFilter").getAsString());
		assertEquals("1|2", teacher.get("readTypeFilter").getAsString());
		assertEquals(ask("piyue/marking/home", "teacherId=1").get("markingTaskCount").getAsString() + "个任务", task.getText().toString());
	}

	/** 搜索学校并拉黑，再点 × 取消：每次都把整个黑名单（"|" 连接）发给服务 */
	@Test
	public void blacklistAddsSearchedSchoolsAndRemovesChips() throws Exception {
		// The blacklist starts with school 112; two searched schools are added, giving [101, 102,
		// 112], then 112 and 102 are removed through their chips.
		openHome("13800000001", "abc123");
		ViewGroup chips = (ViewGroup) home.findViewById(R.id.ll_item_blacklist);
		for (String name : new String[] {"北京市第一中学", "上海市第一中学"}) {
			home.findViewById(R.id.rl_taskNum).performClick();
			idleFor(400);
			// The last child of the chip row is the add button, which opens the school search.
			chips.getChildAt(chips.getChildCount() - 1).performClick();//添加按钮
			idleFor(800);
			((EditText) home.findViewById(R.id.edit_search_school)).setText("第一中学");
			ViewGroup schools = (ViewGroup) home.findViewById(R.id.ll_school_main);
			TestSupport.await(() -> schools.getChildCount() > 0);
			for (int r = 0; r < schools.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) schools.getChildAt(r);
				for (int i = 0; i < row.getChildCount(); i++) {
					// Only a TextView whose text equals the wanted name is clicked; other views in
					// a result row are skipped.
					if (row.getChildAt(i) instanceof TextView && name.equals(((TextView) row.getChildAt(i)).getText().toString())) {
						row.getChildAt(i).performClick();
					}
				}
			}
			// The count is taken after the click, so the wait passes only when a chip is added
			// after this point.
			int before = chips.getChildCount();
			TestSupport.await(() -> chips.getChildCount() == before + 1);
			idleFor(800);
			home.findViewById(R.id.view_space).performClick();//点空白处收起
			idleFor(800);
		}
		assertEquals("[101, 102, 112]", blacklist().toString());
		for (String[] step : new String[][] {{"112", "[101, 102]"}, {"102", "[101]"}}) {
			// The loop stops before the last child, the add button, and finds a chip by the
			// SchoolItem in its tag.
			for (int i = 0; i < chips.getChildCount() - 1; i++) {
				if (step[0].equals(((SchoolItem) chips.getChildAt(i).getTag()).schoolId)) {
					chips.getChildAt(i).findViewById(R.id.iv_del_school).performClick();
					break;
				}
			}
			// blacklist throws checked exceptions, which the wait's lambda cannot, so they are
			// rethrown unchecked.
			TestSupport.await(() -> {
				try {
					return step[1].equals(blacklist().toString());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
		drag(100, 400);//收起黑名单后页面仍可下拉领取任务
		TestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(MarkActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** 搜索框的焦点可以移走；拉黑、恢复只动整个 id（12 含在 112 里） */
	@Test
	public void schoolSearchLetsFocusGoAndBlacklistTogglesWholeIds() throws Exception {
		openHome("13800000001", "abc123");
		home.findViewById(R.id.rl_taskNum).performClick();
		idleFor(400);
		ViewGroup chips = (ViewGroup) home.findViewById(R.id.ll_item_blacklist);
		chips.getChildAt(chips.getChildCount() - 1).performClick();//添加按钮
		idleFor(800);
		EditText edit = (EditText) home.findViewById(R.id.edit_search_school);
		edit.requestFocus();
		View other = home.findViewById(R.id.rl_taskNum);
		// The field takes focus first, then another view is made focusable in touch mode and
		// requests focus; the field must give focus up.
		other.setFocusableInTouchMode(true);
		other.requestFocus();
		assertFalse(edit.hasFocus());

		// Each step is an id, whether to blacklist it and the expected set: adding "12" must not
		// be taken as "112", and removing "12" must leave "112".
		for (String[] step : new String[][] {{"12", "true", "[112, 12]"}, {"101", "true", "[101, 112, 12]"}, {"12", "false", "[101, 112]"}}) {
			home.requestSchoolControl(new SchoolItem(step[0], ""), Boolean.parseBoolean(step[1]));
			TestSupport.await(() -> {
				try {
					return step[2].equals(blacklist().toString());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		}
	}

	@Test
	public void alarmServiceAndPushMessageRefreshHome() {
		TextView task = openHome("13800000001", "abc123");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		// Moving the clock 60 seconds makes the refresh alarm due; firing it starts
		// CheckNewService, which Robolectric only records.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		ShadowAlarmManager.ScheduledAlarm fired = alarms.peekNextScheduledAlarm();
		alarms.fireAlarm(fired);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckNewService.class.getName(), service.getComponent().getClassName());
		task.setText("");
		// The recorded Intent is run by hand as a real service start, with flags 0 and start id 1.
		Robolectric.buildService(CheckNewService.class, service).create().startCommand(0, 1);
		TestSupport.await(() -> task.getText().length() > 0);
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The service must schedule its next alarm at least 60 000 ms after the fired one, again
		// aimed at CheckNewService.
		assertTrue(next.getTriggerAtMs() >= fired.getTriggerAtMs() + 60 * 1000);//重新定了一分钟后的闹钟
		assertEquals(CheckNewService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

		task.setText("");
		UMessage msg = new UMessage();
		// A push message with this custom payload must also refresh the count.
		msg.custom = "{\"type\":1}";
		PushAgent.getInstance(home).deliver(msg);
		TestSupport.await(() -> task.getText().length() > 0);
	}
}
