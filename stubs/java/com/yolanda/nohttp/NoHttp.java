// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: makes the queues and the requests the
// app uses, plus createImageRequest for MarkActivity's answer images.
package com.yolanda.nohttp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.nio.charset.Charset;

/**
 * Unlike NoHttp, which keeps the context given to initialize for its later work, this stub ignores
 * that context, so nothing here needs initialize to be called first.
 */
public class NoHttp {

	/** 桩里没有要准备的东西 */
	public static void initialize(Context context) {
	}

	public static RequestQueue newRequestQueue() {
		return new RequestQueue();
	}

	public static DownloadQueue newDownloadQueue() {
		return new DownloadQueue();
	}

	/** 响应体按 Content-Type 的 charset 解码，没有时用 UTF-8 */
	public static Request<String> createStringRequest(String url, RequestMethod method) {
		return new Request<String>(url, method) {
			@Override
			protected String parseResponse(byte[] body, String contentType) {
				String charset = "UTF-8";
				if (contentType != null && contentType.toLowerCase().contains("charset=")) {
					charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
				}
				return new String(body, Charset.forName(charset));
			}
		};
	}

	/** GET 一张图片，响应体用 BitmapFactory 解码 */
	public static Request<Bitmap> createImageRequest(String url) {
		return new Request<Bitmap>(url, RequestMethod.GET) {
			@Override
			protected Bitmap parseResponse(byte[] body, String contentType) {
				return BitmapFactory.decodeByteArray(body, 0, body.length);
			}
		};
	}

	public static DownloadRequest createDownloadRequest(String url, String fileDir, String fileName, boolean isRange,
			boolean isDeleteOld) {
		return new DownloadRequest(url, fileDir, fileName, isRange, isDeleteOld);
	}
}
