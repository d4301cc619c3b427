/*
 * Robolectric tests of the comment features of MarkActivity: a text comment on a small item and on
 * the whole task, a voice comment that is recorded, uploaded and played back through Player, and
 * what happens when recording permission is refused. Each test drives the screen by clicking view
 * ids through the MarkActivityTest helpers. It then checks the MarkTaskBean the screen writes to,
 * the task the test server stored, or Robolectric's shadows of MediaPlayer, Toast and permission
 * requests. Reflection reaches the private dialogView, voiceView and player fields where no view
 * exposes the state being checked.
 */
package com.ralrinex.piyue.marking;

import static com.ralrinex.piyue.marking.MarkActivityTest.bean;
import static com.ralrinex.piyue.marking.MarkActivityTest.click;
import static com.ralrinex.piyue.marking.MarkActivityTest.markAll;
import static com.ralrinex.piyue.marking.MarkActivityTest.openTakenTask;
import static com.ralrinex.piyue.marking.MarkActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.TestSupport;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.marking.dialogview.CommentVoiceView;
import com.ralrinex.piyue.marking.dialogview.DialogView;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarkCommentTest {

	@Before
	public void setUp() {
		MarkActivityTest.setUpServerAndClock();
	}

	/** Opens the text comment panel from the judge panel, types and goes back (which keeps it). */
	private static void writeText(MarkActivity a, String text) {
		// The panel is opened from the judge panel, so a caller must first have opened that panel
		// with R.id.comment or R.id.finish; which of the two was opened decides whether the text
		// lands on an item or on the task.
		click(a, R.id.tv_text_comment);
		((EditText) a.findViewById(R.id.comment_input)).setText(text);
		click(a, R.id.back);
	}

	@Test
	public void textCommentsAreKeptOnTheBeanSentWithTheMarksAndDeleted() throws Exception {
		MarkActivity a = openTakenTask();
		MarkTaskBean task = bean(a);
		click(a, R.id.comment);
		writeText(a, "步骤完整");
		assertEquals("步骤完整", task.bigItemList.get(0).smallItemList.get(0).textComment);
		// Once the item holds a comment, the judge panel's text-comment button is in the selected
		// state.
		assertTrue(a.findViewById(R.id.tv_text_comment).isSelected());
		// delete: the panel shows the comment, delete clears it
		click(a, R.id.tv_text_comment);
		// Masking with TYPE_MASK_CLASS compares only the input class, so flags set on the field,
		// such as multi-line, do not break the check that it reopens as a text field.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) a.findViewById(R.id.comment_input)).getInputType() & InputType.TYPE_MASK_CLASS);
		click(a, R.id.delete_comment);
		// Deleting leaves an empty string on the bean, not null.
		assertEquals("", task.bigItemList.get(0).smallItemList.get(0).textComment);
		click(a, R.id.transparent_background);

		// After markAll the current item is the last one, so the comment written next goes to
		// bigItemList[1].smallItemList[1], the entry read back below.
		markAll(a);
		click(a, R.id.comment);
		writeText(a, "书写工整");
		click(a, R.id.transparent_background);
		// Finish opens the task-level judge panel, so this writeText fills taskTextComment rather
		// than an item's textComment.
		click(a, R.id.finish);
		writeText(a, "整体不错");
		assertEquals("整体不错", task.taskTextComment);
		click(a, R.id.commit);
		// Commit sends the bean to the server asynchronously, and the activity finishes only after
		// that, so the task is read back only once the activity is finishing.
		TestSupport.await(a::isFinishing);

		JsonObject stored = post("piyue/marking/task", "teacherId", "1", "requestType", "3", "taskId", "1001");
		assertEquals("整体不错", stored.get("taskTextComment").getAsString());
		// Index 1 in both lists only works if the test task has at least two big items and the
		// second has at least two small items.
		JsonObject last = stored.getAsJsonArray("bigItemList").get(1).getAsJsonObject().getAsJsonArray("smallItemList").get(1).getAsJsonObject();
		assertEquals("书写工整", last.get("textComment").getAsString());
	}

	/** Grants the recording permissions and opens the first item's voice comment panel. */
	private static MarkActivity openVoicePanel() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		// RecorderManager writes its recordings into this directory; the recorder stub opens a
		// FileOutputStream there, which fails if the directory is missing.
		new File(RecorderManager.voiceFiles).mkdirs();
		MarkActivity a = openTakenTask();
		click(a, R.id.comment);
		click(a, R.id.tv_voice_comment);
		return a;
	}

	@Test
	public void voiceCommentIsRecordedUploadedKeptAndPlayedBack() throws Exception {
		MarkActivity a = openVoicePanel();
		a.findViewById(R.id.tv_record).performClick();
		// idleFor moves Robolectric's clock forward 3 s and runs what is due on the main looper
		// meanwhile; the audioDuration of 3 expected below matches this span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		a.findViewById(R.id.tv_record).performClick();
		final MarkSmallItemBean item = bean(a).bigItemList.get(0).smallItemList.get(0);
		// The upload finishes off the main thread, so the test polls until the screen has set the
		// URL on the bean.
		TestSupport.await(() -> item.audioComment != null);
		assertTrue(item.audioComment.startsWith(HttpDefaultUrl.IP + "files/"));
		assertEquals(3, item.audioDuration);
		assertTrue(new File(item.voicePath).length() > 0);

		// ShadowMediaPlayer can prepare only a source it has media info for; 3000 is the duration
		// in ms and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.voicePath), new ShadowMediaPlayer.MediaInfo(3000, 0));
		TextView play = (TextView) a.findViewById(R.id.tv_play);
		play.performClick();
		assertEquals("停止播放", play.getText().toString());
		// 4 s is past the 3000 ms duration, so playback completes and the label goes back to its
		// idle text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("播放", play.getText().toString());
		// closing the panel releases its player
		CommentVoiceView panel = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "dialogView"), "voiceView");
		MediaPlayer mp = ((Player) ReflectionHelpers.getField(panel, "player")).mediaPlayer;
		click(a, R.id.back);
		// END is the state ShadowMediaPlayer enters after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	/** After onViewWillDisappear dropped the voice panel, a tap on the mask while recording leaves the panel as it is. */
	@Test
	public void maskTapWhileRecordingOnADroppedPanelDoesNothing() throws Exception {
		MarkActivity a = openVoicePanel();
		((DialogView) ReflectionHelpers.getField(a, "dialogView")).onViewWillDisappear();
		a.findViewById(R.id.tv_record).performClick();
		click(a, R.id.transparent_background);
		// The record button still shows its stop text, so the mask tap neither stopped the
		// recording nor closed the panel.
		assertEquals("停止录音", ((TextView) a.findViewById(R.id.tv_record)).getText().toString());
		// A second tap ends the recording started above.
		a.findViewById(R.id.tv_record).performClick();
	}

	/** A source that failed to load is loaded again on the next play, not sought and started unprepared. */
	@Test
	public void playerLoadsAgainASourceThatFailedToLoad() {
		Player player = new Player();
		// With ASSERT, any MediaPlayer call made in a state that does not allow it fails the test,
		// so seeking or starting before prepare is caught here.
		shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		String url = HttpDefaultUrl.IP + "files/later.mp3";
		// No media info is registered yet, so this first load fails.
		player.continueplay(url, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
		player.continueplay(url, 0);
		// Preparing is posted on the main looper, so playback starts only once it runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.mediaPlayer.isPlaying());
	}

	@Test
	public void refusedPermissionStopsBeforeRecording() throws Exception {
		// Only the storage permission is granted, so opening the voice panel has to ask for
		// RECORD_AUDIO.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MarkActivity a = openTakenTask();
		click(a, R.id.comment);
		click(a, R.id.tv_voice_comment);
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
		// Robolectric does not answer permission requests, so the denial is fed back by hand with
		// the request's own code.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("\u8bbe\u7f6e\u8bc4\u8bed\u9700\u8981\u5f55\u97f3\u6743\u9650\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u5de5\u4f5c\uff0c\u8bf7\u5728\u5e94\u7528\u6743\u9650\u4e2d\u5f00\u542f\uff01",
				ShadowToast.getTextOfLatestToast());
		// The record button is never added, so it cannot be found.
		assertNull(a.findViewById(R.id.tv_record));
	}
}
