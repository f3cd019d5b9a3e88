package com.rallador.assistant.app.video.bean;

import java.util.Date;

/**
 * One cell of the episode grid on the download screen. type: 1 not selected, 2 selected, 3 already
 * in the download list.
 */
public class VideoDownloadBean {

	private String title;
	private String content;
	private String videoId;
	private int type;
	private long size;
	private int index;
	private Date currentTime;

	/**
	 * The caller passes the title a second time as name; the cell shows only its index, so it is
	 * not kept apart from title.
	 */
	public VideoDownloadBean(String title, String content, String videoId, int type, String name,
			long size, int index, Date currentTime) {
		this.title = title;
		this.content = content;
		this.videoId = videoId;
		this.type = type;
		this.size = size;
		this.index = index;
		this.currentTime = currentTime;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getVideoId() {
		return videoId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public int getIndex() {
		return index;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}
}
