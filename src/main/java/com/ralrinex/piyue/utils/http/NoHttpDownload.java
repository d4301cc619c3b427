/*
 * Downloads files through one download queue per instance and maps the library's callbacks onto
 * the four methods of DownloadFileListener. downloadFile queues each request with what set to 0,
 * and cancelDown cancels everything in this instance's queue only.
 */
package com.ralrinex.piyue.utils.http;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

/**
 * 描述: 文件下载
 * 
 */
public class NoHttpDownload {
	private DownloadQueue queueDownload = NoHttp.newDownloadQueue();

	public interface DownloadFileListener {

		void downloading();

		void downloadSuccess();

		void downloadFail();

		void downloadCancel();
	}

	public void cancelDown() {

		queueDownload.cancelAll();
	}

	/**
	 * 下载一个文件
	 * 
	 * @param fileUrl
	 *            文件下载地址
	 * @param fileName
	 *            文件名
	 * @param fielDir
	 *            文件夹路径
	 * @param downloadFileListener
	 *            状态监听
	 */
	public void downloadFile(String fileUrl, String fileName, String fielDir,
			final DownloadFileListener downloadFileListener) {
		// The folder is passed before the name, the reverse of this method's own parameter order;
		// true asks for a range (resumable) download and false means an old file is not deleted
		// first.
		DownloadRequest downloadRequest = NoHttp.createDownloadRequest(fileUrl, fielDir, fileName, true,
				false);
		queueDownload.add(0, downloadRequest, new DownloadListener() {

			@Override
			public void onDownloadError(int what, Exception exception) {
				downloadFileListener.downloadFail();
			}

			@Override
			public void onFinish(int what, String filePath) {
				downloadFileListener.downloadSuccess();
			}

			@Override
			public void onCancel(int what) {
				downloadFileListener.downloadCancel();
			}

			@Override
			public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
				downloadFileListener.downloading();
			}

			@Override
			public void onProgress(int what, int progress, long fileCount) {

			}
		});
	}
}
