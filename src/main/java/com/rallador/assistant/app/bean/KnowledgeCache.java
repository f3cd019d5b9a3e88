package com.rallador.assistant.app.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 知识库列表的离线缓存(rallador.db)：type "1" 膳食营养参考摄入量，"2" 临床检验指标。
 * id 是服务器的条目id，所以再次缓存同一条目时替换原记录
 */
public class KnowledgeCache {
	@NoAutoIncrement
	private String id;// 条目id
	private String type;// 缓存类型
	private String pid;
	private String title;
	private String url;
	private String date_create_time;
	private String depth;
	private String is_leaf;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
