package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A second-level exam category (api/category/category_two) with its chapters.
 */
public class CategoryTwoBean {

	@Expose
	private String title;

	@Expose
	private List<CategoryThreeBean> three_list;

	public String getTitle() {
		return title;
	}

	public List<CategoryThreeBean> getThree_list() {
		return three_list;
	}
}
