/*
 * Holds one whole task package as loaded for marking: task-level id, time, marking mode and
 * comments, the original answer images, audio comment entries and the list of big questions that
 * nest the small ones.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;

/**
 * 任务包，装所有题内容的bean
 */
public class MarkTaskBean extends BaseBean
{

	private static final long serialVersionUID = -753095832065805955L;
	public int taskId;// 任务ID
	public long costTime; //涂卡时间
	public int hasAnswerArea;//涂卡方式，０：只需点击　１：需点击＋勾选答题区域
	public String taskTextComment;// //文本评语(可选)
	public String voicePath;//本地语音路径
	public String taskAudioComment;// //录音评语（可选）
	public long taskAudioDuration;// //录音时长（可选）
	public ArrayList<AudioItemBean> audioItemList; //小题语音评语Idlist
	public ArrayList<String> answerImgs; //原来答案
	public String subjectName;// //任务名称(专为显示使用)
	public ArrayList<MarkBigItemBean> bigItemList;// 大题list

	/**
	 * Pairs one audio comment id with its URL; these are the entries of audioItemList.
	 */
	public class AudioItemBean extends BaseBean
	{
		private static final long serialVersionUID = 5348340718219880537L;
		public String audioId;
		public String audioUrl;
	}
}
