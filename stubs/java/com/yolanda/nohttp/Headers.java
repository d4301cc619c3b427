// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: the type of the response headers a
// download hands to DownloadListener.onStart (the app reads none of them).
package com.yolanda.nohttp;

public class Headers {
}
