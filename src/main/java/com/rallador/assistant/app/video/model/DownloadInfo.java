package com.rallador.assistant.app.video.model;

import com.bokecc.sdk.mobile.download.Downloader;

import java.util.Date;

/**
 * A video in the download list, kept by NewDataSet. status takes the downloader's codes: 100 waiting,
 * 200 downloading, 300 paused, 400 finished; progress is a percentage.
 */
public class DownloadInfo {

	private String videoId;
	private String title;
	private String content;
	private int progress;
	private String progressText;
	private long size;
	private int status;
	private Date createTime;
	/** -1: the downloader's default definition. */
	private int definition = -1;

	public DownloadInfo(String videoId, String title, String content, int progress, String progressText,
			long size, int status, Date createTime) {
		this.videoId = videoId;
		this.title = title;
		this.content = content;
		this.progress = progress;
		this.progressText = progressText;
		this.size = size;
		this.status = status;
		this.createTime = createTime;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public long getSize() {
		return size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDefinition() {
		return definition;
	}

	/** The status in words, shown under the title of a row. */
	public String getStatusInfo() {
		switch (status) {
		case Downloader.WAIT:
			return "等待中";
		case Downloader.DOWNLOAD:
			return "下载中";
		case Downloader.PAUSE:
			return "已暂停";
		case Downloader.FINISH:
			return "已完成";
		default:
			return "";
		}
	}
}
