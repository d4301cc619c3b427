// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: a file sent as a multipart file part.
package com.yolanda.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBinary extends BasicBinary {

	private final File file;

	public FileBinary(File file) {
		super(file.getName());
		this.file = file;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
