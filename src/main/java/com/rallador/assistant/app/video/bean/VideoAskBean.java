package com.rallador.assistant.app.video.bean;

/**
 * A question type of the course consultation (api/video/question_type).
 */
public class VideoAskBean {

	private String type_id;

	private String type_name;

	public String getType_id() {
		return type_id;
	}

	public String getType_name() {
		return type_name;
	}
}
