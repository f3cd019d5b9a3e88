package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;

/**
 * A top-level category of exams and videos (api/category/index); selected marks the one chosen
 * in the drawer.
 */
public class CategoryBean {

	@Expose
	private int id;
	@Expose
	private String title;

	private boolean selected;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
