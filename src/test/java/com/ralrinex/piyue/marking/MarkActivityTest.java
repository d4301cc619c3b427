/*
 * Robolectric tests of MarkActivity, opened either on a task taken through the server or on a
 * finished task for review, each time from the Intent that MarkActivity.launch starts. The static
 * helpers post form fields to the server, read stored marks back with storedResults, reach the
 * activity's task by reflection and click views with enough idle time in between. Tests check
 * paging and the number strip, the mark each button stores, committing, giving up, modifying a
 * reviewed task and the text size setting.
 */
package com.ralrinex.piyue.marking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.main.MainActivity;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.UtilSharedpreferences;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarkActivityTest {

	/**
	 * Grows by one on every run, so the clock moves one day further each time than the time
	 * before.
	 */
	private static int days;

	@Before
	public void setUp() {
		setUpServerAndClock();
	}

	/** Fresh server data; the clock moves on, as UtilMethod.isFastClick keeps the last click while each test's clock restarts. */
	static void setUpServerAndClock() {
		TestSupport.resetServer();
		// Moving the clock forward keeps a click from falling inside the fast-click window of a
		// click from an earlier test.
		ShadowSystemClock.advanceBy(Duration.ofDays(++days));
	}

	/** POST straight to the stand-in server (to take a task, or read what it stored). */
	static JsonObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		// kv holds key, value pairs; values are URL-encoded, keys are not, so ("teacherId", "1",
		// "requestType", "2") gives "teacherId=1&requestType=2", and an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HttpDefaultUrl.IP + path).openConnection();
		c.setDoOutput(true);
		// Closing the stream ends the request body before the reply is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}

	/** doResults of a task as the server keeps them, "|"-joined. */
	static String storedResults(int taskId) throws Exception {
		StringBuilder s = new StringBuilder();
		// requestType 3 reads one task; the doResult of every small item is joined in big-item
		// order, so five marks of 1 give "1|1|1|1|1".
		for (JsonElement big : post("piyue/marking/task", "teacherId", "1", "requestType", "3", "taskId", "" + taskId).getAsJsonArray("bigItemList")) {
			for (JsonElement small : big.getAsJsonObject().getAsJsonArray("smallItemList")) {
				s.append(s.length() == 0 ? "" : "|").append(small.getAsJsonObject().get("doResult").getAsInt());
			}
		}
		return s.toString();
	}

	/** Teacher 1 takes the next task (1001: big items of 3 and 2 small items) and it opens as MainActivity opens it. */
	static MarkActivity openTakenTask() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// requestType 2 takes the next task, and Gson maps the reply straight onto MarkTaskBean
		// before the launch.
		MarkActivity.launch(home, 1, new Gson().fromJson(post("piyue/marking/task", "teacherId", "1", "requestType", "2"), MarkTaskBean.class));
		return Robolectric.buildActivity(MarkActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** A finished task opened for review as HistoryActivity opens it (request code 1). */
	static MarkActivity openReview(int taskId) {
		Activity history = Robolectric.buildActivity(Activity.class).setup().get();
		MarkActivity.launch(history, 1, 3, taskId, 1);
		final MarkActivity activity = Robolectric.buildActivity(MarkActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		// Review data loads after start, so the pager has no adapter until it arrives.
		TestSupport.await(() -> pager(activity).getAdapter() != null);
		return activity;
	}

	static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.vp_mark);
	}

	static MarkTaskBean bean(MarkActivity a) throws Exception {
		// Reads the private field by reflection; renaming that field breaks every test that calls
		// bean.
		Field f = MarkActivity.class.getDeclaredField("markTaskBean");
		f.setAccessible(true);
		return (MarkTaskBean) f.get(a);
	}

	/** Clicks a view and lets its animations (and the fast-click guard's time) pass. */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Three seconds of idle time let animations end and pass the fast-click window, so the
		// next click counts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	static void markAll(MarkActivity a) {
		for (int i = 0; i < pager(a).getAdapter().getCount(); i++) {
			// Each page is set without animation before its mark, so the page turn that a mark
			// causes does not matter.
			pager(a).setCurrentItem(i, false);
			click(a, R.id.right);
		}
	}

	@Test
	public void takenTaskOpensWithOnePagePerSmallItem() throws Exception {
		MarkActivity a = openTakenTask();
		// Task 1001 has 3 + 2 small items, so 5 pages.
		assertEquals(5, pager(a).getAdapter().getCount());
		TextView detail = (TextView) pager(a).getChildAt(0).findViewById(R.id.tv_item_detail);
		assertTrue(detail.getText().toString().contains(bean(a).bigItemList.get(0).smallItemList.get(0).itemDetail));
		final ImageView answer = (ImageView) pager(a).getChildAt(0).findViewById(R.id.iv_answer_img);
		TestSupport.await(() -> answer.getDrawable() != null);
		// strip: left space, 3 numbers, separator, 2 numbers, right space
		assertEquals(8, ((LinearLayout) a.findViewById(R.id.ll_topic)).getChildCount());
		assertEquals(0, a.getTopicMainPosition());
		// the strip centres the page's number, also past the separator between the big items
		pager(a).setCurrentItem(4, false);
		HorizontalScrollView strip = (HorizontalScrollView) a.findViewById(R.id.hsv_topic);
		// Child 6 is page 4's number: 0 is the left space, 1 to 3 are pages 0 to 2, 4 is the
		// separator, 5 and 6 are pages 3 and 4.
		View number = ((LinearLayout) a.findViewById(R.id.ll_topic)).getChildAt(6);
		// Centred means the middle of the number, measured from the scrolled left edge, sits at
		// half the strip's width, using integer halves.
		assertEquals(strip.getWidth() / 2, number.getLeft() - strip.getScrollX() + number.getWidth() / 2);
	}

	@Test
	public void marksSetDoResultAndTurnThePageAcrossBigItems() throws Exception {
		MarkActivity a = openTakenTask();
		// Page 2 is the last small item of the first big item, so a mark there must move on to
		// page 3 in the second.
		pager(a).setCurrentItem(2, false);
		click(a, R.id.right);
		assertEquals(3, a.getTopicMainPosition());
		click(a, R.id.half);
		assertEquals(4, a.getTopicMainPosition());
		click(a, R.id.wrong);
		// On the last page a mark leaves the position at 4.
		assertEquals(4, a.getTopicMainPosition());
		MarkTaskBean t = bean(a);
		// The stored values show that right gives 1, half 2 and wrong 3, while an unmarked item
		// keeps 0.
		assertEquals(0, t.bigItemList.get(0).smallItemList.get(1).doResult);
		assertEquals(1, t.bigItemList.get(0).smallItemList.get(2).doResult);
		assertEquals(2, t.bigItemList.get(1).smallItemList.get(0).doResult);
		assertEquals(3, t.bigItemList.get(1).smallItemList.get(1).doResult);
	}

	@Test
	public void commitWithAllMarkedSendsTheMarksAndCloses() throws Exception {
		// isUpdate is static, so it is cleared first to show that this commit sets it.
		MainActivity.isUpdate = false;
		MarkActivity a = openTakenTask();
		markAll(a);
		click(a, R.id.finish);
		// With every item marked, finish shows the commit button instead of a question.
		assertEquals(View.VISIBLE, a.findViewById(R.id.commit).getVisibility());
		click(a, R.id.commit);
		TestSupport.await(a::isFinishing);
		assertEquals("1|1|1|1|1", storedResults(1001));
		assertTrue(MainActivity.isUpdate);
	}

	@Test
	public void finishOrBackWithItemsLeftAsksThenGivesTheTaskUp() throws Exception {
		MarkActivity a = openTakenTask();
		click(a, R.id.right);
		click(a, R.id.finish);
		// With items still unmarked, finish and the back key each open a question; the negative
		// button keeps the task, the positive one gives it back.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.await(a::isFinishing);
		// given back: teacher 1 has no unfinished task any more
		assertEquals(false, post("piyue/marking/task", "teacherId", "1", "requestType", "1").get("ok").getAsBoolean());
	}

	@Test
	public void reviewedTaskLoadsAndAChangedMarkIsSentWithTheResultCode() throws Exception {
		// The task starts with these marks; wrong on page 0 must change only the first one, from 1
		// to 3.
		assertEquals("1|1|2|1|3", storedResults(2001));
		MarkActivity a = openReview(2001);
		assertEquals(5, pager(a).getAdapter().getCount());
		click(a, R.id.wrong);
		click(a, R.id.finish);
		assertEquals(View.VISIBLE, a.findViewById(R.id.modify_layout).getVisibility());
		click(a, R.id.modify_commit);
		TestSupport.await(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("3|1|2|1|3", storedResults(2001));
	}

	@Test
	public void modifyGiveUpSendsNothing() throws Exception {
		MarkActivity a = openReview(2001);
		click(a, R.id.wrong);
		click(a, R.id.finish);
		click(a, R.id.give_up_commit);
		// Giving up finishes at once, without any server round trip.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals("1|1|2|1|3", storedResults(2001));
	}

	@Test
	public void textSizeStepChangesThePagesAndIsSaved() throws Exception {
		MarkActivity a = openTakenTask();
		click(a, R.id.tv_text_size);
		// The text size picker is a DialogFragment added under the tag "MarkActivity".
		DialogFragment seekBar = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MarkActivity");
		View knob = seekBar.getDialog().findViewById(R.id.v_quan_ll);
		float x = seekBar.getDialog().findViewById(R.id.v_iv_4).getX();
		knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		TextView detail = (TextView) pager(a).getChildAt(0).findViewById(R.id.tv_item_detail);
		// getTextSize returns pixels, so 20 sp is 20 times scaledDensity; the chosen step is saved
		// as 2 under set_text_size.
		assertEquals(20f * a.getResources().getDisplayMetrics().scaledDensity, detail.getTextSize(), 0.01f);
		assertEquals(2, UtilSharedpreferences.getFontIntSetting(a, "set_text_size"));
	}
}
