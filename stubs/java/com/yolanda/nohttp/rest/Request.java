// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: one HTTP request and its fields.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Binary;
import com.yolanda.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

	final String url;
	final RequestMethod method;
	// 值为 String 或 Binary
	final Map<String, Object> params = new LinkedHashMap<String, Object>();
	int connectTimeout = 10 * 1000;
	volatile boolean canceled;

	public Request(String url, RequestMethod method) {
		this.url = url;
		this.method = method;
	}

	public void add(String key, String value) {
		params.put(key, value);
	}

	public void add(String key, Binary binary) {
		params.put(key, binary);
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/** 把响应体转成结果，在工作线程上调用 */
	protected abstract T parseResponse(byte[] body, String contentType) throws Exception;
}
