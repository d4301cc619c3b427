// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: runs requests with HttpURLConnection
// on worker threads and calls their listeners on the main thread. A POST sends its fields form-encoded, or as
// multipart/form-data when a file part is added. A cancelled request calls its listener no more.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Binary;
import com.yolanda.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike NoHttp, whose request queue runs a fixed number of worker threads (three by default),
 * each add here starts at once on a shared, unbounded cached pool, so requests never wait for one
 * another.
 */
public class RequestQueue {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NoHttp-request");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Set<Request<?>> requests = Collections.synchronizedSet(new HashSet<Request<?>>());

	public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
		requests.add(request);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				post(request, new Runnable() {
					@Override
					public void run() {
						listener.onStart(what);
					}
				});
				long startTime = System.currentTimeMillis();
				int responseCode = -1;
				try {
					HttpURLConnection connection = connect(request);
					responseCode = connection.getResponseCode();
					InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
					byte[] body = readAll(in);
					String contentType = connection.getContentType();
					connection.disconnect();
					// A status of 400 or more fails with a plain IOException naming the code, not
					// with one of NoHttp's own error classes, and the same holds for network and
					// timeout failures.
					if (responseCode >= 400) {
						throw new IOException("HTTP " + responseCode);
					}
					final Response<T> response = new Response<T>(request.parseResponse(body, contentType));
					post(request, new Runnable() {
						@Override
						public void run() {
							listener.onSucceed(what, response);
						}
					});
				} catch (final Exception e) {
					final int code = responseCode;
					final long millis = System.currentTimeMillis() - startTime;
					post(request, new Runnable() {
						@Override
						public void run() {
							// The tag is always null in this stub, because this Request has no
							// tag, whereas NoHttp passes the failed request's own tag.
							listener.onFailed(what, request.url, null, e, code, millis);
						}
					});
				}
				post(request, new Runnable() {
					@Override
					public void run() {
						requests.remove(request);
						listener.onFinish(what);
					}
				});
			}
		});
	}

	public void cancelAll() {
		synchronized (requests) {
			for (Request<?> request : requests) {
				request.canceled = true;
			}
			requests.clear();
		}
	}

	private static void post(final Request<?> request, final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!request.canceled) {
					callback.run();
				}
			}
		});
	}

	private static HttpURLConnection connect(Request<?> request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
		connection.setConnectTimeout(request.connectTimeout);
		connection.setReadTimeout(30 * 1000);
		connection.setRequestMethod(request.method.name());
		if (request.method == RequestMethod.POST) {
			connection.setDoOutput(true);
			Map<String, Object> params = request.params;
			boolean multipart = false;
			for (Object value : params.values()) {
				multipart |= value instanceof Binary;
			}
			if (multipart) {
				String boundary = "----NoHttpStandIn" + System.nanoTime();
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = connection.getOutputStream();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
							.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"');
					if (entry.getValue() instanceof Binary) {
						Binary binary = (Binary) entry.getValue();
						head.append("; filename=\"").append(binary.getFileName()).append("\"\r\n")
								.append("Content-Type: application/octet-stream\r\n\r\n");
						out.write(head.toString().getBytes("UTF-8"));
						InputStream in = binary.getInputStream();
						out.write(readAll(in));
					} else {
						head.append("\r\n\r\n").append(entry.getValue());
						out.write(head.toString().getBytes("UTF-8"));
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			} else {
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				ArrayList<String> pairs = new ArrayList<String>();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
				OutputStream out = connection.getOutputStream();
				out.write(String.join("&", pairs).getBytes("UTF-8"));
				out.close();
			}
		}
		return connection;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		}
		return out.toByteArray();
	}
}
