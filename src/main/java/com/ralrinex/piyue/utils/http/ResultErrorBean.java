/*
 * Serializable holder for a response's ok flag and errorMsg text.
 */
package com.ralrinex.piyue.utils.http;

import java.io.Serializable;

/**
 * 描述: 失败的错误集合
 * 
 */
public class ResultErrorBean implements Serializable {

	public boolean ok = false;
	public String errorMsg;

	public ResultErrorBean(boolean ok, String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
