package com.rallador.assistant.app.bean;

/**
 * 我的积分：api/user/my_integral 的 data。All values are strings, as the screen shows them as text.
 */
public class MyIntegralMsgBean {

	private String integral;// 当前积分
	private String title;// 等级名称
	private String exp_start;// 本等级起始积分
	private String exp_end;// 本等级结束积分
	private String avatar_url;// 头像相对地址

	public String getIntegral() {
		return integral;
	}

	public String getTitle() {
		return title;
	}

	public String getExp_start() {
		return exp_start;
	}

	public String getExp_end() {
		return exp_end;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
