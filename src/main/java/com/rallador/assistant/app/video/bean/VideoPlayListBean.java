package com.rallador.assistant.app.video.bean;

import java.io.Serializable;

/**
 * One video of a course play list (api/video/index). time_long is in ms, distinct is the file size in
 * bytes; isPlaySelectedStatus is local: 0 marks the video being played.
 */
public class VideoPlayListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String video_id;

	private String title;

	private int is_fav;

	private int is_view;

	private String lecturer;

	private long time_long;

	private String description;

	private long distinct;

	private int isPlaySelectedStatus;

	public int getId() {
		return id;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getTitle() {
		return title;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public int getIs_view() {
		return is_view;
	}

	public String getLecturer() {
		return lecturer;
	}

	public long getTime_long() {
		return time_long;
	}

	public String getDescription() {
		return description;
	}

	public long getDistinct() {
		return distinct;
	}

	public int getIsPlaySelectedStatus() {
		return isPlaySelectedStatus;
	}

	public void setIsPlaySelectedStatus(int isPlaySelectedStatus) {
		this.isPlaySelectedStatus = isPlaySelectedStatus;
	}
}
