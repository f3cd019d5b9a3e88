package com.rallador.assistant.app.video.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A video chapter with its exam (exam_id 0: no attempt yet) and video count.
 */
public class VideoCategoryThreeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@Expose
	private int id;

	@Expose
	private String title;

	@Expose
	private int parent_id;

	@Expose
	private int level;

	@Expose
	private int sort;

	@Expose
	private long createtime;

	@Expose
	private int subjectnum;

	@Expose
	private int ansnum;

	@Expose
	private float rate;

	@Expose
	private int exam_id;

	@Expose
	private String video_num;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getLevel() {
		return level;
	}

	public int getSort() {
		return sort;
	}

	public long getCreatetime() {
		return createtime;
	}

	public int getSubjectnum() {
		return subjectnum;
	}

	public int getAnsnum() {
		return ansnum;
	}

	public void setAnsnum(int ansnum) {
		this.ansnum = ansnum;
	}

	public float getRate() {
		return rate;
	}

	public int getExam_id() {
		return exam_id;
	}

	public String getVideo_num() {
		return video_num;
	}
}
