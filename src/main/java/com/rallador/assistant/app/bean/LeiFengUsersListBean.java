/*
 * Holds one ranked user of the contribution board. It is read-only after parsing: the JSON reader
 * fills the fields and only getters exist.
 */
package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * 雷锋榜中的一位用户(api/contribution/index 的 data[])。与 LeiFengMyMsg 一样，全部是字符串
 */
public class LeiFengUsersListBean implements Serializable {
	private String user_id;// 用户id
	private String user_name;// 用户名
	private String avatar_url;// 头像相对地址
	private String wealth;// 已采纳条数
	private String wealth_no;// 未采纳条数
	/**
	 * The rank arrives as text, so ordering by it as a number needs parsing first.
	 */
	private String order_name;// 排名

	public String getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public String getWealth() {
		return wealth;
	}
	public String getWealth_no() {
		return wealth_no;
	}
	public String getOrder_name() {
		return order_name;
	}
}
