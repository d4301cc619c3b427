// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: a file part of a multipart request.
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.InputStream;

public interface Binary {

	String getFileName();

	InputStream getInputStream() throws IOException;
}
