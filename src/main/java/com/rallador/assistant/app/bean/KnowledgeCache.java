/*
 * Adds a cache type to the inherited list entry, so one table holds the entries of both knowledge
 * lists, told apart by type.
 */
package com.rallador.assistant.app.bean;

/**
 * 知识库列表的离线缓存(rallador.db)：type "1" 膳食营养参考摄入量，"2" 临床检验指标。
 * id 是服务器的条目id(字符串，不自增)，所以再次缓存同一条目时替换原记录
 */
public class KnowledgeCache extends KnowledgeTwoListBean {
	private String type;// 缓存类型

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
