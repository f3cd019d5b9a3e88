/*
 * Holds one cached HTML page whose key is never set directly; setType and setPid keep it in step.
 */
package com.rallador.assistant.app.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 知识库网页内容的离线缓存(rallador.db)：type "1" 临床检验指标详情，"2" 食物交换组营养价值，
 * "3" 等值食物交换表；pid 是所缓存内容的id。
 * 调用者不设id：id 由 type 和 pid 组成，所以每个(type, pid)只保存一份，新内容替换旧内容
 */
public class HTMLDatacache {
	@NoAutoIncrement
	private String id;
	private String type;// 缓存类型
	private String pid;
	private String htmlData;// 网页内容

	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
		// The id is rebuilt on each setter call. After setType("1") alone it is "1_null", and only
		// after setPid("12") does it become "1_12", so both must be set before saving.
		id = type + "_" + pid;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
		id = type + "_" + pid;
	}
	public String getHtmlData() {
		return htmlData;
	}
	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}
}
