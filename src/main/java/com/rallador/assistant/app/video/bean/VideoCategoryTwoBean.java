/*
 * Holds one parsed second-level course for reading only. With no setters, its fields are filled
 * only by Gson deserialization.
 */
package com.rallador.assistant.app.video.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A second-level video course (api/category/category_two, thetype 2). status 1 plays directly, status 2
 * has chapters in three_list.
 */
public class VideoCategoryTwoBean {

	@Expose
	private int id;

	@Expose
	private String title;

	@Expose
	private int thetype;

	@Expose
	private int status;

	@Expose
	private String video_num;

	/**
	 * Null when the JSON leaves it out, since Gson leaves absent fields unset.
	 */
	@Expose
	private List<VideoCategoryThreeBean> three_list;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getThetype() {
		return thetype;
	}

	public int getStatus() {
		return status;
	}

	public String getVideo_num() {
		return video_num;
	}

	public List<VideoCategoryThreeBean> getThree_list() {
		return three_list;
	}
}
