// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: the HTTP methods the app uses.
package com.yolanda.nohttp;

public enum RequestMethod {
	GET, POST
}
