/*
 * Records, uploads, plays and deletes one voice comment, stored either on a small-item bean or on
 * a task bean; isTaskComment picks which bean the getters and setVoiceComment use, so a setComment
 * overload must run before any click. startRecord starts a RecorderManager and posts
 * recordRunnable, which refreshes the level bar and elapsed time every 200 ms. stopUploadRecord
 * stops the recorder, rounds the length to seconds, tells the listener and uploads the file with
 * this view as the callback. responseSuccess then saves the URL, duration and local path on the
 * bean, while responseFail deletes the file. The home-key receiver is registered in the
 * constructor and unregistered only in onViewWillDisappear.
 */
package com.ralrinex.piyue.marking.dialogview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrinex.piyue.R;
import com.ralrinex.piyue.common.ui.dialog.HttpProgressDialog;
import com.ralrinex.piyue.common.ui.dialog.ToastDialog;
import com.ralrinex.piyue.marking.Player;
import com.ralrinex.piyue.marking.RecorderManager;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.UtilMethod;
import com.ralrinex.piyue.utils.http.HttpDefaultUrl;
import com.ralrinex.piyue.utils.http.NoHttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 语音评语页：录音、上传、播放、删除
 */
public class CommentVoiceView extends RelativeLayout implements View.OnClickListener, NoHttpRequest.HttpResultWithTag
{
	/**
	 * Tag for the upload request; the two response callbacks ignore the type because this is the
	 * only request the view sends.
	 */
	private static final int REQUEST_TAG_UPLOAD = 0x01;
	/** 录音时声浪与时长的刷新间隔（毫秒） */
	private static final int RECORD_REFRESH_TIME = 200;

	private Context mcontext;
	private TextView back, tv_voice_time, tv_record, tv_play, delete_voice;
	private ProgressBar pb_voice_level;

	/**
	 * Set only by the setComment overloads; false means markSmallItemBean is read and written,
	 * true means mMarkTaskBean.
	 */
	private boolean isTaskComment;
	private MarkSmallItemBean markSmallItemBean;
	private MarkTaskBean mMarkTaskBean;

	private DialogView.OnBackListener onBackListener;
	private OnCommentVoiceListener onCommentVoiceListener;
	private BroadcastReceiver homeKeyReceiver;

	private NoHttpRequest noHttpRequest = new NoHttpRequest();
	private Handler handler = new Handler();
	private RecorderManager recorderManager;
	private Player player;
	private boolean isRecording, isPlaying;
	/**
	 * elapsedRealtime at the moment recording started; both the refresh ticks and the final length
	 * are measured from it, so wall-clock changes do not affect them.
	 */
	private long recordStartTime;
	/** 正在上传的录音文件与时长（秒） */
	private String recordPath;
	/**
	 * Kept in fields because the upload answers later, and responseSuccess and responseFail need
	 * the path and length of the recording that was sent.
	 */
	private long recordTime;

	/**
	 * Reposts itself every RECORD_REFRESH_TIME until stopRecord removes it; the first tick runs as
	 * soon as startRecord posts it.
	 */
	private Runnable recordRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			pb_voice_level.setProgress(recorderManager.getVoiceLevel());
			// Truncates to whole seconds, so 3500 ms shows "00:03", while the stored length is
			// rounded to 4.
			tv_voice_time.setText(UtilMethod.secToTime((int) ((SystemClock.elapsedRealtime() - recordStartTime) / 1000)));
			handler.postDelayed(this, RECORD_REFRESH_TIME);
		}
	};

	public CommentVoiceView(Context context)
	{
		super(context);
		this.mcontext = context;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		View.inflate(context, R.layout.view_comment_voice, this);
		back = (TextView) findViewById(R.id.back);
		tv_voice_time = (TextView) findViewById(R.id.tv_voice_time);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_play = (TextView) findViewById(R.id.tv_play);
		delete_voice = (TextView) findViewById(R.id.delete_voice);
		pb_voice_level = (ProgressBar) findViewById(R.id.pb_voice_level);
		back.setOnClickListener(this);
		tv_record.setOnClickListener(this);
		tv_play.setOnClickListener(this);
		delete_voice.setOnClickListener(this);
		// Uses the constructor's context; onViewWillDisappear must later unregister with the same
		// context.
		registerHomeKeyReceiver(context);
	}

	public void setComment(MarkSmallItemBean markSmallItemBean)
	{
		this.isTaskComment = false;
		this.markSmallItemBean = markSmallItemBean;
		// Refreshes the buttons from the new bean; a previous recording or playback state is not
		// reset here.
		showVoiceState();
	}

	public void setComment(MarkTaskBean markTaskBean)
	{
		this.isTaskComment = true;
		this.mMarkTaskBean = markTaskBean;
		showVoiceState();
	}

	private String getVoicePath()
	{
		// All three getters dereference the bean chosen by isTaskComment, so that bean must be
		// non-null.
		return isTaskComment ? mMarkTaskBean.voicePath : markSmallItemBean.voicePath;
	}

	private String getAudioComment()
	{
		return isTaskComment ? mMarkTaskBean.taskAudioComment : markSmallItemBean.audioComment;
	}

	private long getAudioDuration()
	{
		return isTaskComment ? mMarkTaskBean.taskAudioDuration : markSmallItemBean.audioDuration;
	}

	/**
	 * 记下语音评语：上传后的地址、时长（秒）、本地文件
	 */
	private void setVoiceComment(String audioComment, long audioDuration, String voicePath)
	{
		// Writes URL, duration and local path together so they stay consistent; delete clears them
		// with "", 0, "".
		if (isTaskComment)
		{
			mMarkTaskBean.taskAudioComment = audioComment;
			mMarkTaskBean.taskAudioDuration = audioDuration;
			mMarkTaskBean.voicePath = voicePath;
		}
		else
		{
			markSmallItemBean.audioComment = audioComment;
			markSmallItemBean.audioDuration = audioDuration;
			markSmallItemBean.voicePath = voicePath;
		}
	}

	/**
	 * 有语音评语时可播放、删除，否则可录音
	 */
	private void showVoiceState()
	{
		// Either a local file path or an uploaded URL counts as an existing comment, so a comment
		// loaded from the server with no local file still shows play and delete.
		boolean hasVoice = !TextUtils.isEmpty(getVoicePath()) || !TextUtils.isEmpty(getAudioComment());
		tv_record.setText("开始录音");
		tv_record.setVisibility(hasVoice ? View.GONE : View.VISIBLE);
		tv_play.setText("播放");
		tv_play.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
		delete_voice.setVisibility(hasVoice ? View.VISIBLE : View.GONE);
		pb_voice_level.setVisibility(View.GONE);
		// Without a voice comment the time reads "00:00"; with one, e.g. 75 s, it reads "01:15".
		tv_voice_time.setText(UtilMethod.secToTime((int) (hasVoice ? getAudioDuration() : 0)));
	}

	@Override
	public void onClick(View v)
	{
		// The record and play buttons each toggle on their own flag, so one button both starts and
		// stops.
		switch (v.getId())
		{
		case R.id.tv_record:
			if (isRecording)
			{
				stopUploadRecord();
			}
			else
			{
				startRecord();
			}
			break;
		case R.id.tv_play:
			if (isPlaying)
			{
				showPlaySound();
			}
			else
			{
				startPlay();
			}
			break;
		case R.id.delete_voice:
			// Stops playback first, then removes the local file if a path is stored, then clears
			// the bean; the uploaded URL is only dropped from the bean, and no request goes to the
			// server.
			showPlaySound();
			if (!TextUtils.isEmpty(getVoicePath()))
			{
				new File(getVoicePath()).delete();
			}
			setVoiceComment("", 0, "");
			showVoiceState();
			break;
		case R.id.back:
			// 先停止正在进行的录音（录完上传）或播放
			stopUploadRecord();
			showPlaySound();
			if (onBackListener != null)
			{
				onBackListener.onBackListener();
			}
			break;
		}
	}

	private void startRecord()
	{
		// Each recording gets a new file named by the current millisecond time under
		// RecorderManager.voiceFiles; getInstance can return null, which is reported and ends the
		// attempt.
		recorderManager = RecorderManager.getInstance(RecorderManager.voiceFiles + File.separator + System.currentTimeMillis() + ".mp3");
		if (recorderManager == null)
		{
			ToastDialog.getInstance(mcontext).show("录音文件创建失败");
			return;
		}
		// If start throws, the method returns before isRecording is set, so the view stays in its
		// idle state.
		try
		{
			recorderManager.start();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ToastDialog.getInstance(mcontext).show("录音失败，请检查录音权限");
			return;
		}
		isRecording = true;
		recordStartTime = SystemClock.elapsedRealtime();
		tv_record.setText("停止录音");
		pb_voice_level.setVisibility(View.VISIBLE);
		// Reports busy (true) and recording (false) to the listener.
		setRecordAndPlay(true, false);
		handler.post(recordRunnable);
	}

	/**
	 * 停止录音并上传
	 */
	public void stopUploadRecord()
	{
		// Without this guard, back or the home key would call stopRecord when recorderManager may
		// still be null.
		if (!isRecording)
		{
			return;
		}
		// The recorder is stopped before its file path is read and uploaded, so the full recording
		// is sent.
		stopRecord();
		recordPath = recorderManager.getRecordFilePath();
		// 四舍五入到秒
		recordTime = (SystemClock.elapsedRealtime() - recordStartTime + 500) / 1000;
		tv_record.setText("开始录音");
		if (onCommentVoiceListener != null)
		{
			// The listener receives the local path and rounded seconds right away, before the
			// upload result is known.
			onCommentVoiceListener.onCommentVoiceListener(recordPath, recordTime);
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("file", new File(recordPath));
		// A progress dialog is shown while uploading; the buttons are only refreshed by the
		// response callbacks through showVoiceState.
		noHttpRequest.postFileOrStringRequest(REQUEST_TAG_UPLOAD, HttpDefaultUrl.UPLOAD_FILE, map, HttpProgressDialog.createDialog(mcontext), this);
	}

	private void stopRecord()
	{
		// Stops without uploading; stopUploadRecord adds the upload, while onViewWillDisappear
		// adds deleting the file.
		isRecording = false;
		handler.removeCallbacks(recordRunnable);
		recorderManager.stop();
		pb_voice_level.setVisibility(View.GONE);
		setRecordAndPlay(false, false);
	}

	@Override
	public void responseSuccess(int type, String result)
	{
		// Expects a JSON object with a fileUrl field; the saved length and path are the ones
		// captured when recording stopped.
		UpFileBean upFileBean = new Gson().fromJson(result, UpFileBean.class);
		setVoiceComment(upFileBean.fileUrl, recordTime, recordPath);
		showVoiceState();
	}

	@Override
	public void responseFail(int type, NoHttpRequest.ResultErrorBean resultErrorBean)
	{
		ToastDialog.getInstance(mcontext).show(resultErrorBean.errorMsg);
		// On failure the recording is discarded and the bean is left unchanged, so the view
		// returns to whatever state the bean already had.
		new File(recordPath).delete();
		showVoiceState();
	}

	/**
	 * 播放本地录音，没有则播放上传后的地址
	 */
	private void startPlay()
	{
		// Created lazily once and reused; onDetachedFromWindow releases it and sets it to null, so
		// the next play builds a new one.
		if (player == null)
		{
			player = new Player();
			player.setOnAudioPlayPositionListener(new Player.OnAudioPlayPositionListener()
			{
				@Override
				public void onAudioPlayPositionListener(int position, boolean isplayComlete)
				{
					// On completion playback is reset like a stop; otherwise the time shows
					// position over total, e.g. 5 of 75 s gives "00:05/01:15".
					if (isplayComlete)
					{
						showPlaySound();
					}
					else
					{
						tv_voice_time.setText(UtilMethod.secToTime(position) + "/" + UtilMethod.secToTime((int) getAudioDuration()));
					}
				}
			});
		}
		String voicePath = getVoicePath();
		// The local file is played only if its path is non-empty and the file still exists;
		// otherwise the uploaded URL from getAudioComment is used.
		player.continueplay(!TextUtils.isEmpty(voicePath) && new File(voicePath).exists() ? voicePath : getAudioComment(), 0);
		isPlaying = true;
		tv_play.setText("停止播放");
		// Reports busy (true) and playing (true).
		setRecordAndPlay(true, true);
	}

	/**
	 * 停止播放
	 */
	public void showPlaySound()
	{
		// isPlaying is set only after player exists, so this guard also keeps player.stop from
		// being called on null.
		if (!isPlaying)
		{
			return;
		}
		isPlaying = false;
		// 停止后再次播放从头开始
		player.stop();
		tv_play.setText("播放");
		tv_voice_time.setText(UtilMethod.secToTime((int) getAudioDuration()));
		setRecordAndPlay(false, true);
	}

	/**
	 * First flag: whether recording or playback is in progress; second flag: true for playback,
	 * false for recording.
	 */
	private void setRecordAndPlay(boolean isRecordAndPlay, boolean isRecordOrPlay)
	{
		if (onCommentVoiceListener != null)
		{
			onCommentVoiceListener.onIsRecordAndPlay(isRecordAndPlay);
			onCommentVoiceListener.onIsRecorOrPlay(isRecordOrPlay);
		}
	}

	/**
	 * 页面消失：停止录音（不上传）和播放，注销Home键监听
	 */
	public void onViewWillDisappear()
	{
		// Unlike back and the home key, leaving the page discards an unfinished recording instead
		// of uploading it.
		if (isRecording)
		{
			stopRecord();
			new File(recorderManager.getRecordFilePath()).delete();
		}
		showPlaySound();
		unregisterHomeKeyReceiver(mcontext);
	}

	/**
	 * 面板关闭或界面销毁：停止并释放播放器，再播放时重新创建
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if (player != null)
		{
			// Stops playback first so the listener gets the idle state before the player is
			// released.
			showPlaySound();
			player.release();
			player = null;
		}
	}

	/**
	 * 按Home键时停止录音或播放
	 */
	private void registerHomeKeyReceiver(Context context)
	{
		homeKeyReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The close-system-dialogs broadcast carries a "reason" extra; only "homekey"
				// reacts, and other reasons such as the recent-apps key are ignored.
				if ("homekey".equals(intent.getStringExtra("reason")))
				{
					stopUploadRecord();
					showPlaySound();
				}
			}
		};
		context.registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void unregisterHomeKeyReceiver(Context context)
	{
		// The null check and the reset to null let this be called more than once without
		// unregistering twice.
		if (homeKeyReceiver != null)
		{
			context.unregisterReceiver(homeKeyReceiver);
			homeKeyReceiver = null;
		}
	}

	public void setOnBackListener(DialogView.OnBackListener onBackListener)
	{
		this.onBackListener = onBackListener;
	}

	public void setOnCommentVoiceListener(OnCommentVoiceListener onCommentVoiceListener)
	{
		this.onCommentVoiceListener = onCommentVoiceListener;
	}

	public interface OnCommentVoiceListener
	{
		/**
		 * Called when recording stops, with the local file path and length rounded to seconds,
		 * before the upload completes.
		 */
		void onCommentVoiceListener(String filePath, long recordTime);

		/** 是否正在录音或播放 */
		void onIsRecordAndPlay(Boolean isRecordAndPlay);

		/** true：播放；false：录音 */
		void onIsRecorOrPlay(Boolean isRecordOrPlay);
	}

	/**
	 * 上传文件的返回
	 */
	private static class UpFileBean
	{
		/**
		 * Filled by Gson from the upload response's fileUrl field and saved as the audio comment
		 * URL.
		 */
		String fileUrl;
	}
}
