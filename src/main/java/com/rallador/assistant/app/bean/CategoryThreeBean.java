/*
 * Carries one exam chapter as Gson reads it from the server, with @Expose on every field that maps
 * to a server key; the ten-argument constructor builds one from known values instead.
 */
package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A chapter of an exam category (three_list of api/category/category_two). exam_id is 0 until
 * the chapter has been attempted; rate is 0..100. A video chapter is one too
 * ({@link com.rallador.assistant.app.video.bean.VideoCategoryThreeBean}).
 */
public class CategoryThreeBean implements Serializable {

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
	/**
	 * ansnum is the only field with a setter, so after an attempt the answered count can be
	 * updated on the object without rebuilding it.
	 */
	@Expose
	private int ansnum;
	@Expose
	private float rate;
	@Expose
	private int exam_id;

	/**
	 * Gson uses this no-argument constructor when it builds the object from JSON.
	 */
	public CategoryThreeBean() {
	}

	/**
	 * The arguments follow the field order and are not checked, so rate and exam_id are stored
	 * exactly as given.
	 */
	public CategoryThreeBean(int id, String title, int parent_id, int level, int sort, long createtime,
			int subjectnum, int ansnum, float rate, int exam_id) {
		this.id = id;
		this.title = title;
		this.parent_id = parent_id;
		this.level = level;
		this.sort = sort;
		this.createtime = createtime;
		this.subjectnum = subjectnum;
		this.ansnum = ansnum;
		this.rate = rate;
		this.exam_id = exam_id;
	}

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
}
