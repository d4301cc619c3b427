/*
 * Holds the login reply: LoginActivity parses it from JSON with Gson, stores the identity fields,
 * and passes the read type, filters, subject list and school list on to the main screen.
 */
package com.ralrinex.piyue.login.Bean;

import com.ralrinex.piyue.common.bean.BaseBean;

import java.util.ArrayList;

/**
 * @Description: 用来放登录接口信息的对象
 */
public class LoginInfoBean extends BaseBean {
	public String teacherId;
	public String phone;
	public String username;
	public String gender;
	public String remark;
	public String readType;// 各助手对应的id
	public String readTypeFilter;
	public String readNum;//老师被授权的多个可改阅的题型数量(如式：12)
	public String subjectIdFilter;
	public ArrayList<SubjectItem> subjectItems = new ArrayList<SubjectItem>();//老师登录包含学科
	public ArrayList<SchoolItem> schoolItems = new ArrayList<SchoolItem>();//老师登录包含的学校

}
