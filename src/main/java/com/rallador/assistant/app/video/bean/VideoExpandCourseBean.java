package com.rallador.assistant.app.video.bean;

/**
 * A category of the expanded courses (api/video/expand_category).
 */
public class VideoExpandCourseBean {

	private String id;

	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
