// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: a file to fetch into fileDir/fileName.
package com.yolanda.nohttp.download;

public class DownloadRequest {

	final String url;
	final String fileDir;
	final String fileName;
	// 续传上次没下完的临时文件
	final boolean isRange;
	// 目标文件已存在时删掉重下；否则已有的文件就算下载完成
	final boolean isDeleteOld;
	volatile boolean canceled;

	public DownloadRequest(String url, String fileDir, String fileName, boolean isRange, boolean isDeleteOld) {
		this.url = url;
		this.fileDir = fileDir;
		this.fileName = fileName;
		this.isRange = isRange;
		this.isDeleteOld = isDeleteOld;
	}
}
