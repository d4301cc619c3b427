/*
 * Holds the fields of a version-update check result: version details, the download address,
 * whether an update exists, whether it can be skipped and whether the client stays usable.
 */
package com.ralrinex.piyue.login.Bean;

/**
 * @Description: 检查版本更新实体类
 */
public class CheckUpdateBean {

	public String versionCode;
	public String versionName;
	public String content;
	public String updateUrl;
	public boolean isUpdate;
	/** 软件的类型：0-普通版本，可以跳过 1-强制更新，不可跳过 */
	public int updatetype;
	/**
	 * 客户端软件是否可用 0-不可用，直接关闭客户端，不可继续使用，需要更新 后再使用 1-可用，客户端可以继续跳转版本更新界面
	 */
	public int updateUsable = 1;
	
	private static final long serialVersionUID = -3773450779470491420L;

}
