package com.rallador.assistant.app.bean;

/**
 * 积分等级：api/user/level_list 的 data 中的一级，积分范围 exp 至 exp_max。
 */
public class IntegralGradeExpBean {

	private String title;// 等级名称
	private String exp;
	private String exp_max;

	public String getTitle() {
		return title;
	}

	public String getExp() {
		return exp;
	}

	public String getExp_max() {
		return exp_max;
	}
}
