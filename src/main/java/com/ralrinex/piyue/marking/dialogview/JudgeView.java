/*
 * Shows whether a text and a voice comment already exist, using each entry's selected state, and
 * forwards taps to listeners together with the task-or-item flag. setModifyState sets that flag
 * and the title, and setJudgeState loads either bean's fields. A voice tap with no existing voice
 * comment first fires onCommentRecordListener.startRecord, then the normal voice click.
 * onCommentClickListener must be set before any tap, since onClick calls it directly.
 */
package com.ralrinex.piyue.marking.dialogview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrinex.piyue.R;
import com.ralrinex.piyue.marking.bean.MarkSmallItemBean;
import com.ralrinex.piyue.marking.bean.MarkTaskBean;
import com.ralrinex.piyue.utils.UtilMethod;

/**
 * 评语选择页：文字评语、语音评语（选中表示已有评语）
 */
public class JudgeView extends RelativeLayout implements View.OnClickListener
{
	private TextView tv_judge_title;
	private TextView tv_text_comment;
	private TextView tv_voice_comment;
	/** 是否为整份任务的评语（全部批阅后的提交页） */
	private boolean isTaskComment;
	/** 是否已有语音评语 */
	private boolean hasVoiceComment;
	private OnCommentClickListener onCommentClickListener;
	private OnCommentRecordListener onCommentRecordListener;

	public JudgeView(Context context)
	{
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		View.inflate(context, R.layout.view_judge, this);
		tv_judge_title = (TextView) findViewById(R.id.tv_judge_title);
		tv_text_comment = (TextView) findViewById(R.id.tv_text_comment);
		tv_voice_comment = (TextView) findViewById(R.id.tv_voice_comment);
		tv_text_comment.setOnClickListener(this);
		tv_voice_comment.setOnClickListener(this);
	}

	/**
	 * @param isModify true：整份任务的评语；false：当前小题的评语
	 */
	public void setModifyState(boolean isModify)
	{
		// This flag is passed unchanged to both click callbacks.
		this.isTaskComment = isModify;
		tv_judge_title.setText(isModify ? "整份任务评语" : "本题评语");
	}

	public void setJudgeState(MarkSmallItemBean markSmallItemBean)
	{
		showJudgeState(markSmallItemBean.textComment, markSmallItemBean.audioComment, markSmallItemBean.voicePath);
	}

	public void setJudgeState(MarkTaskBean markTaskBean)
	{
		showJudgeState(markTaskBean.taskTextComment, markTaskBean.taskAudioComment, markTaskBean.voicePath);
	}

	private void showJudgeState(String textComment, String audioComment, String voicePath)
	{
		// A voice comment counts as present if either the uploaded URL or the local file path is
		// non-empty, matching the check in CommentVoiceView.
		hasVoiceComment = !UtilMethod.isNull(audioComment) || !UtilMethod.isNull(voicePath);
		tv_text_comment.setSelected(!UtilMethod.isNull(textComment));
		tv_voice_comment.setSelected(hasVoiceComment);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_text_comment:
			// No null check, so setOnCommentClickListener must be called before the view can be
			// tapped.
			onCommentClickListener.onTextCommentClickListener(isTaskComment);
			break;
		case R.id.tv_voice_comment:
			// 还没有语音评语时，接下来是一次新的录音
			if (!hasVoiceComment && onCommentRecordListener != null)
			{
				onCommentRecordListener.startRecord();
			}
			// Runs after the optional startRecord, so the record request always arrives before the
			// page change.
			onCommentClickListener.onVoiceCommentClickListener(isTaskComment);
			break;
		}
	}

	public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener)
	{
		this.onCommentClickListener = onCommentClickListener;
	}

	public void setOnCommentRecordListener(OnCommentRecordListener onCommentRecordListener)
	{
		this.onCommentRecordListener = onCommentRecordListener;
	}

	public interface OnCommentClickListener
	{
		void onTextCommentClickListener(boolean isTaskComment);

		void onVoiceCommentClickListener(boolean isTaskComment);
	}

	public interface OnCommentRecordListener
	{
		/**
		 * Called only on a voice tap when no voice comment exists yet.
		 */
		void startRecord();
	}
}
