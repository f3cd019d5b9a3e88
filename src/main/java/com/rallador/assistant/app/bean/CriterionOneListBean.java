/*
 * A plain serializable holder of an entry's string id and title, with a getter and a setter for
 * each.
 */
package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * 标准库的条目(一级、二级列表及详情共用)
 */
public class CriterionOneListBean implements Serializable {
	private String id;// 条目id
	private String title;// 标题

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
