/*
 * Carries the marking state of one small question: the result code, optional text and audio
 * comments, standard and user answers, its position within its big question, and an optional
 * answer-area rectangle.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

/**
 * 小题，单个涂卡的过程的bean
 */
public class MarkSmallItemBean extends BaseBean
{
	public int doResult;// " //答案对错登记 0: 错误 1: 正确 2,半对 -1未批阅
	public String textComment;// //文本评语(可选)
	public String audioComment;// //录音评语（可选）
	public long audioDuration;// //录音时长（可选）
	public int itemSeq;//" //小题流水号,２位，如01
	public String rightAnswer;//" //标准答案(可选)
	public String userAnswer;//" //答案内容(可选)
	public int itemId;// "//小题id
	public String itemDetail;// "//小题题目详情
	public int inBigTopicPosition;//标明是大题下面的第几个小题
	public String voicePath;        //此道小题的语音备注本地路径
	public String itemAudioIds;     //此道小题在每道大题下面的语音评语的Id
	public AnswerAreaBean answerArea; //答题区域(用于多图作答区域大题)
	public int structType; //答题卡类别(用于多图作答区域大题)
	/**
	 * Rectangle of one answer area, given as an origin x, y plus a width and a height, each a
	 * double.
	 */
	public class AnswerAreaBean extends BaseBean {
		public int index;
		public double x;
		public double y;
		public double width;
		public double height;
	}

	/**
	 * Prints only the result and the three comment fields, leaving out the question, answer and
	 * position data.
	 */
	@Override
	public String toString() {
		return "MarkSmallItemBean{" +
				"doResult=" + doResult +
				", textComment='" + textComment + '\'' +
				", audioComment='" + audioComment + '\'' +
				", audioDuration=" + audioDuration +
				'}';
	}
}
