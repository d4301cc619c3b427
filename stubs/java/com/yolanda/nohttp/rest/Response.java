// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: the result of a request.
package com.yolanda.nohttp.rest;

public class Response<T> {

	private final T result;

	Response(T result) {
		this.result = result;
	}

	public T get() {
		return result;
	}
}
