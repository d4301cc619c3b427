/*
 * Fixed string keys shared across the app, so every place that uses the same key refers to one
 * constant.
 */
package com.ralrinex.piyue.utils;

/**
 * 描述: 默认值类，定义使用到的常量
 * 
 */
public class DefaultValues {

	/**
	 * 使用验证码登录、重置密码	
	 */
	public static final String PIYUE_ACTION_LOGIN_KEY = "PIYUE.ACTION.LOGIN_KEY";

	/**
	 * 此次进入App检查题卷任务
	 */
	public static final String PIYUE_ACTION_CHECK_TASK = "PIYUE.ACTION.CHECK.TASK";

	public static final String PIYUE_ACTION_CHECK_ONCE = "PIYUE_ACTION_CHECK_ONCE";

}
