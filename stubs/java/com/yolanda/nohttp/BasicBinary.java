// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: base of the file parts.
package com.yolanda.nohttp;

public abstract class BasicBinary implements Binary {

	private final String fileName;

	protected BasicBinary(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}
}
