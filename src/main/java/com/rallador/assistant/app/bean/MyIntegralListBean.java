/*
 * Holds one points record; all three fields are strings and are read-only after parsing.
 */
package com.rallador.assistant.app.bean;

/**
 * 积分记录：api/user/integral_list 的 data 中的一条。
 */
public class MyIntegralListBean {

	private String level_title;// 积分项目
	private String score;// 所得积分
	private String create_time;

	public String getLevel_title() {
		return level_title;
	}

	public String getScore() {
		return score;
	}

	public String getCreate_time() {
		return create_time;
	}
}
