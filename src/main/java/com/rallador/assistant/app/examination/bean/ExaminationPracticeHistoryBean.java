/*
 * Holds one practice-history record as a plain data object. Every field is marked with Gson's
 * @Expose, so a Gson built to require that annotation reads and writes all of them. The timestamp
 * is stored as a boxed Long, so a record without one keeps null.
 */
package com.rallador.assistant.app.examination.bean;

import com.google.gson.annotations.Expose;

public class ExaminationPracticeHistoryBean {

    @Expose private String id;
    
    @Expose private String user_id;
    
    @Expose private float rate;
    
    @Expose private String category_id;
    
    @Expose private int exam_id;
    
    /**
     * Stored boxed so that a missing value stays null rather than defaulting silently.
     */
    @Expose private Long createtime;//练习时间（时间戳）
    
    @Expose private String cate_title;

    
	public ExaminationPracticeHistoryBean() {
		super();
	}

	/**
	 * The primitive createtime is boxed on assignment, so objects built here never hold a null
	 * timestamp.
	 */
	public ExaminationPracticeHistoryBean(String id, String user_id,
			float rate, String category_id, int exam_id, long createtime,
			String cate_title) {
		super();
		this.id = id;
		this.user_id = user_id;
		this.rate = rate;
		this.category_id = category_id;
		this.exam_id = exam_id;
		this.createtime = createtime;
		this.cate_title = cate_title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public int getExam_id() {
		return exam_id;
	}

	public void setExam_id(int exam_id) {
		this.exam_id = exam_id;
	}

	/**
	 * Maps null to 0, so a record parsed without createtime returns 0 instead of throwing on
	 * unboxing.
	 */
	public long getCreatetime() {
		return createtime == null ? 0 : createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getCate_title() {
		return cate_title;
	}

	public void setCate_title(String cate_title) {
		this.cate_title = cate_title;
	}

	@Override
	public String toString() {
		return "ExaminationPracticeHistoryBean [id=" + id + ", user_id="
				+ user_id + ", rate=" + rate + ", category_id=" + category_id
				+ ", exam_id=" + exam_id + ", createtime=" + createtime
				+ ", cate_title=" + cate_title + "]";
	}

}
