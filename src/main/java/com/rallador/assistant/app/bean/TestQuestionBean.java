package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * One question of an exam attempt with the user's answer, stored in table test_question and
 * found again by exam_id. The exposed fields are the server's keys. answer and user_answer hold
 * option ids such as "1,3"; thetype is 1 single, 2 multiple, 3 true/false; is_right is 1 wrong,
 * 2 right.
 */
@Table(name = "test_question")
public class TestQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private int _id;

	@Expose
	private int exam_id;
	@Expose
	private int log_id;
	@Expose
	private String title;
	@Expose
	private String a;
	@Expose
	private String b;
	@Expose
	private String c;
	@Expose
	private String d;
	@Expose
	private String e;
	@Expose
	private String f;
	@Expose
	private String g;
	@Expose
	private String answer;
	@Expose
	private int thetype;
	@Expose
	private String content;
	@Expose
	private int subject_score;
	@Expose
	private String user_answer;
	@Expose
	private int is_right;

	/** 1-based number shown for the question */
	private String testNumber;

	/** The options, rebuilt from a..g each time the questions are shown; not a column. */
	@Transient
	private List<AnswerBean> answerBean;

	public void setExam_id(int exam_id) {
		this.exam_id = exam_id;
	}

	public int getLog_id() {
		return log_id;
	}

	public String getTitle() {
		return title;
	}

	public String getA() {
		return a;
	}

	public String getB() {
		return b;
	}

	public String getC() {
		return c;
	}

	public String getD() {
		return d;
	}

	public String getE() {
		return e;
	}

	public String getF() {
		return f;
	}

	public String getG() {
		return g;
	}

	public String getAnswer() {
		return answer;
	}

	public int getThetype() {
		return thetype;
	}

	public String getContent() {
		return content;
	}

	public int getSubject_score() {
		return subject_score;
	}

	public String getUser_answer() {
		return user_answer;
	}

	public void setUser_answer(String user_answer) {
		this.user_answer = user_answer;
	}

	public int getIs_right() {
		return is_right;
	}

	public void setIs_right(int is_right) {
		this.is_right = is_right;
	}

	public String getTestNumber() {
		return testNumber;
	}

	public void setTestNumber(String testNumber) {
		this.testNumber = testNumber;
	}

	public List<AnswerBean> getAnswerBean() {
		return answerBean;
	}

	public void setAnswerBean(List<AnswerBean> answerBean) {
		this.answerBean = answerBean;
	}
}
