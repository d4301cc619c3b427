/*
 * Holds a teacher's home-page data: the flag for new-answer reminders and the total count of
 * marking tasks.
 */
package com.ralrinex.piyue.login.Bean;

import com.ralrinex.piyue.common.bean.BaseBean;

/**
 * 老师主页bean类
 * 
 */
public class MarkHomeBean extends BaseBean {

	private static final long serialVersionUID = -7823764623901799284L;
	public int isRecvNotif;//是否接收学生新未答题提醒(0-非接收，1-接收)

	public String markingTaskCount;//老师批阅任务总数
	

}
