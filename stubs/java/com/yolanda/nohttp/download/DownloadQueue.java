// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: downloads with HttpURLConnection on
// worker threads into fileDir/fileName (through a ".nohttp" temporary file) and reports start, progress, finish
// with the file's path, error or cancel on the main thread.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike NoHttp, whose download queue runs a fixed number of worker threads (three by default),
 * each add here starts at once on a shared, unbounded cached pool, so downloads never wait for one
 * another.
 */
public class DownloadQueue {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "NoHttp-download");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Set<DownloadRequest> requests = Collections.synchronizedSet(new HashSet<DownloadRequest>());

	public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
		requests.add(request);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(what, request, listener);
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadError(what, e);
						}
					});
				} finally {
					requests.remove(request);
				}
			}
		});
	}

	public void cancelAll() {
		synchronized (requests) {
			for (DownloadRequest request : requests) {
				request.canceled = true;
			}
		}
	}

	private static void download(final int what, DownloadRequest request, final DownloadListener listener) throws IOException {
		final File file = new File(request.fileDir, request.fileName);
		File tempFile = new File(request.fileDir, request.fileName + ".nohttp");
		if (request.isDeleteOld) {
			file.delete();
		}
		if (!file.exists()) {
			final long beforeLength = request.isRange && tempFile.exists() ? tempFile.length() : 0;
			HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			if (beforeLength > 0) {
				connection.setRequestProperty("Range", "bytes=" + beforeLength + "-");
			}
			int responseCode = connection.getResponseCode();
			// Failures reach onDownloadError as plain IOExceptions, this one with the HTTP code in
			// its message, not as the error classes NoHttp uses for server, network and timeout
			// failures.
			if (responseCode >= 400) {
				connection.disconnect();
				throw new IOException("HTTP " + responseCode);
			}
			final boolean isResume = responseCode == HttpURLConnection.HTTP_PARTIAL;
			final long done = isResume ? beforeLength : 0;
			final long allCount = connection.getContentLength() < 0 ? 0 : done + connection.getContentLength();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart(what, isResume, done, new Headers(), allCount);
				}
			});
			new File(request.fileDir).mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile, isResume);
			try {
				byte[] buffer = new byte[8192];
				long count = done;
				int lastProgress = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (request.canceled) {
						post(new Runnable() {
							@Override
							public void run() {
								listener.onCancel(what);
							}
						});
						return;
					}
					out.write(buffer, 0, len);
					count += len;
					final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
					if (progress != lastProgress) {
						lastProgress = progress;
						post(new Runnable() {
							@Override
							public void run() {
								listener.onProgress(what, progress, allCount);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
				connection.disconnect();
			}
			if (!tempFile.renameTo(file)) {
				throw new IOException("cannot rename " + tempFile + " to " + file);
			}
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStart(what, false, file.length(), new Headers(), file.length());
				}
			});
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onFinish(what, file.getAbsolutePath());
			}
		});
	}

	private static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
