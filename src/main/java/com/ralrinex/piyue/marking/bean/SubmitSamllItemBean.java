/*
 * Submitted result of one small question: its result code plus optional text or audio comment.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

public class SubmitSamllItemBean extends BaseBean
{
	public int doResult; //" //答录对错登记 0：错误１：正确
	public String textComment;// //文本评语(可选)
	public String audioComment;// //录音评语（可选）
	public long audioDuration;// //录音时长（可选）
}
