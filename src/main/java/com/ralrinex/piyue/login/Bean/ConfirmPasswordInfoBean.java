/*
 * Carries an account and its new password for the confirm-password-change step.
 */
package com.ralrinex.piyue.login.Bean;

import com.ralrinex.piyue.common.bean.BaseBean;

/**
 * @Description: 用来保存确认修改密码信息的对象
 */
public class ConfirmPasswordInfoBean extends BaseBean{
	public String account;
	public String newpwd;
}
