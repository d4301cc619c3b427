/*
 * Payload for submitting a finished marking task: teacher and task ids, time spent, task-level
 * comments and the results of each big question.
 */
package com.ralrinex.piyue.marking.bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;

/**
 * 提交批阅结果的bean
 */
public class SubmitTaskBean extends BaseBean
{
	public int teacherId;//" //老师id
	public int taskId;// //任务id
	public long costTime;// //花费时间（毫秒）
	public String taskTextComment;// //文本评语(可选)
	public String taskAudioComment;// //录音评语（可选）
	public long taskAudioDuration;// //录音时长（可选）
	ArrayList<SubmitBigItemBean> bigItemList;// //大题list
}
