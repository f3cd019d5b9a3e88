/*
 * Stores one exam-progress row in the local test_progress table through xUtils column annotations,
 * with every value except title kept as an int. Each field besides _id carries @Expose. A Gson
 * built with excludeFieldsWithoutExposeAnnotation therefore serializes those fields and leaves _id
 * out, while a plain Gson ignores @Expose. Setters store any value without checks.
 */
package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="test_progress")
public class TestProgress implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after fields are added or
	 * removed, as long as the remaining field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id is the row key; without NoAutoIncrement xUtils lets SQLite generate it on insert, so it
	 * need not be set beforehand, and it is never written to Expose-filtered JSON.
	 */
	@Id
	private int _id;
	
	@Column(column="exam_id")
	@Expose
	private int exam_id;
	
	@Column(column="user_id")
	@Expose
	private int user_id;
	
	/**
	 * is_uploaded and is_finish are plain ints; nothing here limits them to 0 or 1.
	 */
	@Column(column="is_uploaded")
	@Expose
	private int is_uploaded;
	
	@Column(column="status")
	@Expose
	private int status;
	
	@Column(column="title")
	@Expose
	private String title;
	
	/**
	 * time and answer_time are both ints with no unit fixed in this class.
	 */
	@Column(column="time")
	@Expose
	private int time;
	
	@Column(column="total")
	@Expose
	private int total;

	@Column(column="ansnum")
	@Expose
	private int ansnum;
	
	@Column(column="category_id")
	@Expose
	private int category_id;
	
	@Column(column="answer_time")
	@Expose
	private int answer_time;
	
	@Column(column="score")
	@Expose
	private int score;
	
	@Column(column="rate")
	@Expose
	private int rate;
	
	@Column(column="rightnum")
	@Expose
	private int rightnum;
	
	@Column(column="is_finish")
	@Expose
	private int is_finish;
	
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getExam_id() {
		return exam_id;
	}

	public void setExam_id(int exam_id) {
		this.exam_id = exam_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getIs_uploaded() {
		return is_uploaded;
	}

	public void setIs_uploaded(int is_uploaded) {
		this.is_uploaded = is_uploaded;
	}

	public int getAnsnum() {
		return ansnum;
	}

	public void setAnsnum(int ansnum) {
		this.ansnum = ansnum;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getAnswer_time() {
		return answer_time;
	}

	public void setAnswer_time(int answer_time) {
		this.answer_time = answer_time;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getRightnum() {
		return rightnum;
	}

	public void setRightnum(int rightnum) {
		this.rightnum = rightnum;
	}

	public int getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}

}
