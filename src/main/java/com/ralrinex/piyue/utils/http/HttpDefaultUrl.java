/*
 * Endpoint addresses of the marking server, each built by appending a path to the base IP. IP
 * comes from the system property piyue.server when that property is set, otherwise from a built-in
 * default. NoHttpRequest appends its common query to a URL with a leading ?, and none of these
 * constants carries a query of its own.
 */
package com.ralrinex.piyue.utils.http;

/**
 * Every field here is computed once, when the class is initialized, so piyue.server must be set
 * before the class is first used; later changes to the property are not seen.
 */
public class HttpDefaultUrl {

	/**页面接口地址*/
	public static final String IP = System.getProperty("piyue.server", "https://api.marking.example/");
	/**文件上传接口地址*/
	public static final String UPLOAD_FILE = IP+"public/upfile";
	/**检查更新*/
	public static final String HTTP_CHECK_VERSION = IP + "/piyue/checkupdate/index";
	/**手机号检测，是否可以登录*/
	public static final String HTTP_CHECK_PHONE = IP + "/piyue/login/mobile-check";
	/**登录接口*/
	public static final String HTTP_LOGIN = IP + "/piyue/login/index";
	/**确认密码，并登陆接口*/
	public static final String HTTP_CONFIRM_LOGIN = IP + "/piyue/login/reset-password";
	/**评阅主页选择信息*/
	public static final String HTTP_PIYUE_MARKING_HOME = IP + "/piyue/marking/home";
	/**评阅任务接口地址*/
	public static final String HTTP_PIYUE_TASK = IP + "/piyue/marking/task";
	/**评阅任务放弃接口地址*/
	public static final String HTTP_PIYUE_GIVEUP_TASK = IP + "/piyue/marking/giveup-task";
	/** 历史搜索接口*/
	public static final String HTTP_HISTORY_SEARCH = IP + "/piyue/marking/history-search";

	/**历史月份列表*/
	public static final String HTTP_HISTORY_MONTHS = IP + "/piyue/marking/history-months";
	/**历史任务题卷类型列表*/
	public static final String HTTP_HISTORY_SUBJECTS = IP + "/piyue/marking/task-subjects";
	/**历史任务列表*/
	public static final String HTTP_HISTORY_TASKS = IP + "/piyue/marking/history-tasks";
	/**评阅任务提交*/
	public static final String HTTP_PIYUE_SUBMIT_TASK = IP + "/piyue/marking/submit-task";

	/**APP正常退出登录做的退出 登录接口*/
	public static final String HTTP_PIYUE_USER_LOGOUT = IP + "/piyue/logout";


	/**评阅消息通知接口*/
	public static final String HTTP_PIYUE_MARKING_MESSAGE = IP + "/piyue/marking/on-notification";

	/**学校搜索接口*/
	public static final String HTTP_MAKING_SCHOOL_SEARCH = IP + "/piyue/marking/school-search";

	/**学校控制*/
	public static final String HTTP_MAKING_SCHOOL_CONTROL = IP + "/piyue/marking/school-control";

	/**题卷源控制*/
	public static final String HTTP_MAKING_SOURCE_CONTROL = IP + "/piyue/marking/source-control";

}
