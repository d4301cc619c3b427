/*
 * Wraps one MediaPlayer that streams audio from a URL and reports the playback position, in whole
 * seconds, to a listener. A Timer thread fires every second and, while audio plays and pause has
 * not been pressed, posts an empty message to a Handler, which reads the position and passes it
 * on. Completion is passed on as position 0 with the complete flag set. playUrl resets and
 * prepares the player asynchronously and onPrepared starts it. continueplay either seeks and
 * resumes or loads again. release ends use of the object: it cancels the timer, drops queued
 * messages and frees the player.
 */
package com.ralrinex.piyue.marking;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @Description:播放器类
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * Read by both the timer thread and the Handler; release sets it to null.
	 */
	public MediaPlayer mediaPlayer; // 媒体播放器
	private Timer mTimer = new Timer();
	/**
	 * True once playUrl has handed a source to the player, false after stop.
	 */
	private boolean mIfPlay = false;

	// 音频播放当前状态位置监听器
	private OnAudioPlayPositionListener onAudioPlayListener;

	/**
	 * Last reported position in seconds, also the seek target in continueplay; 12750 ms is stored
	 * as 12.
	 */
	private int mCurrentProgress;
	/**
	 * Set by pause, cleared by continueplay and playUrl; while set, the timer posts no ticks.
	 */
	private boolean mPauseClick = false;// 为了判断暂停键是否按下

	public Player() { // 每隔1s给Handler发送消息
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			// Failures are only logged; the timer below is scheduled regardless.
			Log.e("gj", "error", e);
		}
		// mTimerTask and handleProgress are field initializers, so both exist before this runs;
		// the first run is immediate, then one every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	TimerTask mTimerTask = new TimerTask() {
		public void run() {

			// release nulls the player while the timer thread may still be running this task.
			if (mediaPlayer == null)
				return;
			if (!mPauseClick && mediaPlayer.isPlaying()) { // 判断暂停键是否被按下
				// Runs on the Timer thread; the Handler moves the position read onto the thread
				// that built this Player.
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * @Title: setOnAudioPlayPositionListener
	 * @Description: 设置当前音频播放文件的音频位置监听器
	 */
	public void setOnAudioPlayPositionListener(
			OnAudioPlayPositionListener onAudioPlayListener) {
		this.onAudioPlayListener = onAudioPlayListener;
	}

	/**
	 * @param mPieceProgress
	 *            分段播放的开始时间
	 * @Title: continueplay
	 * @Description: 从当前位置继续播放
	 */
	public void continueplay(String url, int mPieceProgress) {

		mPauseClick = false;
		// true means a source is already loaded, so seek and resume. Otherwise load url, and
		// playback starts in onPrepared; a url that fails to load is loaded again next time.
		// mPieceProgress 0 or less keeps the last reported second; 12 seeks to 12000 ms.
		if (mIfPlay) {
			if (mPieceProgress > 0) {
				mCurrentProgress = mPieceProgress;
			}
			mediaPlayer.seekTo(mCurrentProgress * 1000);// 当前播放进度
			mediaPlayer.start();
		} else {
			playUrl(url);
		}

	}

	/**
	 * @Title: playUrl
	 */
	public void playUrl(String videoUrl) {
		try {
			// reset returns the player to idle, so setDataSource is legal even when a source was
			// loaded before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);

			// 通过异步的方式装载媒体资源
			mediaPlayer.prepareAsync();
			// Reached only if both calls above did not throw; on a caught exception the flags keep
			// their earlier values.
			mIfPlay = true;
			mPauseClick = false;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, so a Player must be
	 * built on a thread that has one, such as the main thread.
	 */
	Handler handleProgress = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (mediaPlayer.isPlaying()) {// mediaPlayer对象的isPlaying()方法判断音乐是否正在播放

				float progress = mediaPlayer.getCurrentPosition();// 获取当前播放位置。毫秒

				float duration = mediaPlayer.getDuration();// 资源的时间长度

				// A duration of 0 or less skips the report.
				if (duration > 0) { // 每1s 执行一次
					mCurrentProgress = (int) (progress / 1000);
					if (onAudioPlayListener != null)
						onAudioPlayListener
								.onAudioPlayPositionListener(mCurrentProgress,
										false);
				}
			}
		}

	};

	public int getProgress() {
		return mCurrentProgress;
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// The flag changes only when a player exists.
			mPauseClick = true;
		}
	}

	/**
	 * 不再使用时停止计时器并释放播放器
	 */
	public void release() {
		mTimer.cancel();
		// Cancelling does not stop a task already running, so ticks it posted are removed here.
		handleProgress.removeCallbacksAndMessages(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// The next continueplay then goes through playUrl, whose reset makes the stopped
			// player reusable.
			mIfPlay = false;
		}
	}

	/**
	 * 通过onPrepared播放
	 */
	public void onPrepared(MediaPlayer arg0) {
		// Starts as soon as preparation ends, so playUrl alone begins playback.
		arg0.start();
	}

	public void onCompletion(MediaPlayer arg0) {
		Log.e("mediaPlayer", "onCompletion");

		// 传回音频播放完成信息
		if (onAudioPlayListener != null)
			onAudioPlayListener.onAudioPlayPositionListener(0, true);

	}

	public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
	}

	/**
	 * 
	 * @Description: 音频位置监听
	 */
	public interface OnAudioPlayPositionListener {
		public void onAudioPlayPositionListener(int position,
				boolean isplayComlete);
	}

}
