package com.ralrinex.piyue.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.login.LoginTest;
import com.ralrinex.piyue.history.activity.HistoryActivity;
import com.ralrinex.piyue.marking.MarkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** HistoryActivity as the app runs it, against the stand-in server (teacher 1: 23 tasks today, 28 on earlier days). */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Captured once; both day() and the expected month menu are computed from this date.
	 */
	private static final LocalDate TODAY = LocalDate.now();
	private ActivityController<HistoryActivity> controller;
	private HistoryActivity activity;

	@Before
	public void setUp() {
		// startServer must come before reset, and before any app class reads the server address.
		TestSupport.startServer();
		TestSupport.resetServer();
		LoginTest.loginToHome("13800000001", "abc123"); // saves the settings as the app does
		controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		activity = controller.get();
		// 21 rows means one group header plus 20 tasks, so the first page holds 20 of today's 23
		// tasks.
		TestSupport.await(() -> rows(R.id.history_details_list).size() == 21 && menu().getAdapter() != null);
	}

	private ListView menu() {
		return (ListView) activity.findViewById(R.id.menu_list);
	}

	/** The list inside a pull-to-refresh view; row 0 is its pull header. */
	private ListView list(int id) {
		// The pull-to-refresh container's first child is the real ListView.
		return (ListView) ((ViewGroup) activity.findViewById(id)).getChildAt(0);
	}

	/** Rows as the adapter draws them: "#" + date and count for a group header, else the task number. */
	private List<String> rows(int id) {
		ListView lv = list(id);
		List<String> out = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		// Header views are skipped; a list with no adapter yet yields an empty list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			// Rows with a visible title block are group headers, rendered as "#date count"; other
			// rows give their task number.
			out.add(v.findViewById(R.id.item_details_rl_title).getVisibility() == View.VISIBLE
					? "#" + text(v, R.id.item_details_title_date) + " " + text(v, R.id.item_details_title_num)
					: text(v, R.id.item_details_info_taskid));
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String shown(int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String day(int daysAgo) {
		LocalDate d = TODAY.minusDays(daysAgo);
		// Mirrors the app's header format: "M月d日" in the current year, otherwise with the year in
		// front.
		return d.format(DateTimeFormatter.ofPattern(d.getYear() == TODAY.getYear() ? "M月d日" : "yyyy年M月d日"));
	}

	/** Lets the slide animations and the lists' 500 ms refresh delay pass, then waits for the answer. */
	private void settle(BooleanSupplier cond) {
		// The fixed one-second idle moves Robolectric's clock; await then covers the real time the
		// worker thread needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.await(cond);
	}

	/** Scrolls the list to its end and pulls up past it with a finger. */
	private void pullUp(int id) {
		// Selecting the last row puts the list at its end, so the following upward drag from y=300
		// to y=-100 triggers loading more instead of scrolling.
		list(id).setSelection(list(id).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float[] ys = { 300, 200, -100, -100 };
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 10, ys[i], 0));
		}
	}

	/** Opens the subject picker, steps it down by steps rows with its + button (the app's theme has one) and confirms. */
	private void pickSubject(int steps) {
		activity.findViewById(R.id.history_menu_title_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Gets the platform NumberPicker's increment button by its system id; each click moves the
		// selection down one row.
		View plus = dialog.findViewById(R.id.np_grade).findViewById(Resources.getSystem().getIdentifier("increment", "id", "android"));
		for (int i = 0; i < steps; i++) {
			plus.performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work from the confirm click so the new subject request goes out.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLoadShowsSubjectsMonthsAndTodayAndKeepsThemOnRotation() {
		activity.findViewById(R.id.history_menu_title_right).performClick();
		NumberPicker picker = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_grade);
		assertArrayEquals(new String[] { "全部", "语文", "数学", "英语" }, picker.getDisplayedValues());

		List<String> months = new ArrayList<>();
		String year = null;
		// The days on which the server has tasks; the loop builds the expected menu by adding a
		// year header whenever the year changes, then a month entry, and skipping a month already
		// listed last, so days 0 and 21 in one month give a single entry.
		for (int d : new int[] { 0, 21, 35, 50, 70, 100, 200, 400, 500 }) {
			LocalDate date = TODAY.minusDays(d);
			String month = date.getMonthValue() + "月";
			if (!String.valueOf(date.getYear()).equals(year)) {
				year = String.valueOf(date.getYear());
				months.add(year + "年");
			} else if (months.get(months.size() - 1).equals(month)) {
				continue;
			}
			months.add(month);
		}
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < menu().getAdapter().getCount(); i++) {
			View v = menu().getAdapter().getView(i, null, menu());
			// Menu rows are either a year title or a month label; the visible one is read.
			shown.add(text(v, v.findViewById(R.id.item_history_menu_title).getVisibility() == View.VISIBLE
					? R.id.item_history_menu_title : R.id.item_history_menu_tv));
		}
		assertEquals(months, shown);

		List<String> today = rows(R.id.history_details_list);
		// The header count is today's total of 23, although only 20 tasks are loaded.
		assertEquals("#" + day(0) + " 23", today.get(0));
		assertEquals("23", shown(R.id.history_details_tasks_num));

		// After recreation the rows and menu must match without waiting, so they are restored
		// rather than reloaded.
		controller.recreate();
		activity = controller.get();
		assertEquals(today, rows(R.id.history_details_list));
		assertEquals(months.size(), menu().getAdapter().getCount());
	}

	@Test
	public void pickedSubjectFiltersAndStaysPickedAfterRotation() {
		// Two steps from "全部" reaches index 2, "数学".
		pickSubject(2);
		// 9 rows: one header and 8 math tasks.
		settle(() -> rows(R.id.history_details_list).size() == 9);
		assertEquals("#" + day(0) + " 8", rows(R.id.history_details_list).get(0));
		assertEquals("数学", shown(R.id.history_menu_btn_subject));

		controller.recreate();
		activity = controller.get();
		// Zero steps confirms the picker as it reopens, which must still be math after recreation.
		pickSubject(0);
		settle(() -> rows(R.id.history_details_list).size() == 9);
		assertEquals("数学", shown(R.id.history_menu_btn_subject));
	}

	@Test
	public void shortcutPickedDayAndMonthRowShowTheirTasks() {
		activity.findViewById(R.id.history_menu_yesterday).performClick();
		// Yesterday has one task: header plus one row.
		settle(() -> rows(R.id.history_details_list).size() == 2);
		assertEquals(Arrays.asList("#" + day(1) + " 1", "0000002024"), rows(R.id.history_details_list));
		assertEquals("昨天", shown(R.id.history_details_title_tv));
		// The details panel replaces the menu, which is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.history_view_menu).getVisibility());

		activity.findViewById(R.id.history_details_back).performClick();
		// Lets the slide-back animation finish before checking which panel is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_view_menu).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.history_view_detailsinfo).getVisibility());

		activity.findViewById(R.id.history_menu_appointday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate d3 = TODAY.minusDays(3);
		// DatePicker months are zero-based.
		picker.getDatePicker().updateDate(d3.getYear(), d3.getMonthValue() - 1, d3.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> rows(R.id.history_details_list).contains("0000002026"));
		assertEquals(Arrays.asList("#" + day(3) + " 1", "0000002026"), rows(R.id.history_details_list));

		int last = menu().getAdapter().getCount() - 1; // 500 天前那个月，去年
		// A null view is enough, since the activity uses only the position.
		menu().performItemClick(null, last, last);
		settle(() -> rows(R.id.history_details_list).contains("0000002051"));
		assertEquals(Arrays.asList("#" + day(500) + " 1", "0000002051"), rows(R.id.history_details_list));
		LocalDate d500 = TODAY.minusDays(500);
		assertEquals(d500.getYear() + "年" + d500.getMonthValue() + "月",
				shown(R.id.history_details_title_tv));

		// 没有任务的一天：空图
		LocalDate d25 = TODAY.minusDays(25);
		activity.findViewById(R.id.history_menu_appointday).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getDatePicker().updateDate(d25.getYear(), d25.getMonthValue() - 1, d25.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A day with no tasks shows the empty image and no rows.
		settle(() -> activity.findViewById(R.id.history_details_img_nodate).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(R.id.history_details_list).size());
	}

	@Test
	public void nextPageJoinsTheOpenGroupAndMarkResultReloads() {
		activity.findViewById(R.id.history_menu_today).performClick();
		settle(() -> rows(R.id.history_details_list).size() == 21);
		pullUp(R.id.history_details_list);
		// 24 rows after the second page: the 3 remaining tasks of today.
		settle(() -> rows(R.id.history_details_list).size() == 24);
		List<String> rows = rows(R.id.history_details_list);
		// A single header shows that the next page joins the open group instead of starting a new
		// one.
		assertEquals(1, rows.stream().filter(r -> r.startsWith("#")).count());

		// 打开一条：MarkActivity 以 requestType 3 复查该任务
		list(R.id.history_details_list).performItemClick(null, 2, 2);
		// Position 0 is the pull header and position 1 the group header, so position 2 is the
		// first task, rows.get(1).
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MarkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.parseInt(rows.get(1)), intent.getIntExtra("taskId", 0));
		assertEquals(3, intent.getIntExtra("requestType", 0));

		// 没改就回来：不重载；改了（结果码等于请求码）：重新载入第一页
		shadowOf(activity).receiveResult(intent, 0, null);
		// Two seconds of idle would be enough for a reload to start; the count must stay 24.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(24, rows(R.id.history_details_list).size());
		shadowOf(activity).receiveResult(intent, HistoryActivity.TASKLIST_GOTO_MARKACTIVITY, null);
		// A reload returns to the first page only: 21 rows.
		settle(() -> rows(R.id.history_details_list).size() == 21);
	}

	@Test
	public void searchShowsResultsPagesAndCancels() {
		activity.findViewById(R.id.history_menu_rl_seek).performClick();
		EditText edit = (EditText) activity.findViewById(R.id.history_menu_input_edit);
		shadowOf(activity).setCurrentFocus(edit); // Robolectric's activity does not track focus itself
		edit.setText("20");
		// The send action on the keyboard starts the search.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle(() -> rows(R.id.view_history_seek_list).size() == 20);
		pullUp(R.id.view_history_seek_list);
		// The second page brings the search results to 40 rows.
		settle(() -> rows(R.id.view_history_seek_list).size() == 40);

		// With the pull header at position 0, position 40 is the last loaded row, index 39.
		list(R.id.view_history_seek_list).performItemClick(null, 40, 40);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Integer.parseInt(rows(R.id.view_history_seek_list).get(39)), intent.getIntExtra("taskId", 0));

		edit.setText("物理");
		// A search with no results shows the empty image and an empty list.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle(() -> activity.findViewById(R.id.view_history_seek_nodate).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(R.id.view_history_seek_list).size());

		activity.findViewById(R.id.history_menu_input_canale).performClick();
		// Cancel removes the search list from the view hierarchy instead of only hiding it.
		assertNull(activity.findViewById(R.id.view_history_seek_list));
	}
}
