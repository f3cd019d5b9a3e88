/*
 * A serializable holder of one second-level knowledge entry. All fields are strings as parsed,
 * depth and is_leaf included, and each has a getter and setter so KnowledgeCache can inherit and
 * store them.
 */
package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * 知识库二级列表条目(膳食营养参考摄入量、临床检验指标、膳食指南、人群营养、疾病营养等)，
 * 由 api/knowledge/know_food_list 的 data[] 解析而来
 */
public class KnowledgeTwoListBean implements Serializable {
	/**
	 * The id is a string, so comparing ids needs equals, not ==.
	 */
	private String id;// 条目id
	private String pid;// 所属栏目id
	private String title;// 标题
	private String url;// 详情页的相对地址
	private String date_create_time;// 创建时间
	private String depth;// 层级
	private String is_leaf;// 是否末级

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDate_create_time() {
		return date_create_time;
	}
	public void setDate_create_time(String date_create_time) {
		this.date_create_time = date_create_time;
	}
	public String getDepth() {
		return depth;
	}
	public void setDepth(String depth) {
		this.depth = depth;
	}
	public String getIs_leaf() {
		return is_leaf;
	}
	public void setIs_leaf(String is_leaf) {
		this.is_leaf = is_leaf;
	}
}
