package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * A pushed message kept in rallador.db: id is given on insert, is_read is "0" or "1", userid is
 * the user it was received for.
 */
public class MyMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private String send_time;
	private String is_read;
	private String userid;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
