/*
 * Serializable base for interface response beans; ok carries whether the call succeeded.
 */
package com.ralrinex.piyue.common.bean;

import java.io.Serializable;

/**
 * 描述: 所有接口返回bean的基类
 * 
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean ok; // 接口是否成功
}
