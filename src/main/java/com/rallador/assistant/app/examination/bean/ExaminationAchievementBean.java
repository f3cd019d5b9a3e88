package com.rallador.assistant.app.examination.bean;

import com.google.gson.annotations.Expose;

/**
 * An achievement earned by an uploaded exam (api/exam/exam_answer: answer_num, answer_score, achieve).
 * content holds the whole message, short_title the part of it shown in red.
 */
public class ExaminationAchievementBean {

	@Expose
	private String content;

	@Expose
	private String short_title;

	@Expose
	private String img_url;

	public String getContent() {
		return content;
	}

	public String getShort_title() {
		return short_title;
	}

	public String getImg_url() {
		return img_url;
	}
}
