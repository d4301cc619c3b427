package com.ralrinex.piyue.marking.bean;

import java.io.Serializable;

/**
 * 用于缓存上一次操作的数据，进行自动恢复
 */
public class MarkTaskLocalBean implements Serializable
{
	/**
	 * Saved together with markTaskBean, so restoring a session brings back the whole task along
	 * with the positions into its lists.
	 */
	private static final long serialVersionUID = 5341162397392355477L;
	public int teacherId;//" //用于缓存上一次批阅进度
	public int taskId;//" //用于缓存上一次批阅进度
	public int requestType;//请求答案类型
	public int requestCode;//请求当前任务包在任务列表的位置 本地用于自动恢复
	public int currentBigPosition; //当前大题位置，好拖拽翻页的进度条
	public int currentTopicPostion;//当前的小题位置
	public int currentAnswerPosition;//多图作答区域答题的当前子图位置
	public String currentAudioUrl;//当前的音频的地址
	public String currentAudioId;//不为空表示是评语的音频
	public int currentMediePlayState; //当前音频的播放状态 为播放状态则直接开启动画
	public MarkTaskBean markTaskBean;
}
