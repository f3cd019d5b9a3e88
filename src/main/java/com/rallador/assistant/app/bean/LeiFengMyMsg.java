/*
 * Carries six string values for an account's profile through plain getters and setters. Because
 * wealth and wealth_no are strings, callers that compare or add them must parse them first. The
 * class is Serializable with no serialVersionUID, so its derived version id changes whenever the
 * set of fields changes.
 */
package com.rallador.assistant.app.bean;

import java.io.Serializable;

public class LeiFengMyMsg implements Serializable {
	private String account;
	private String nickname;
	private String avatar_url;
	private String order_name;
	private String wealth;
	private String wealth_no;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getOrder_name() {
		return order_name;
	}

	public void setOrder_name(String order_name) {
		this.order_name = order_name;
	}

	public String getWealth() {
		return wealth;
	}

	public void setWealth(String wealth) {
		this.wealth = wealth;
	}

	public String getWealth_no() {
		return wealth_no;
	}

	public void setWealth_no(String wealth_no) {
		this.wealth_no = wealth_no;
	}

	@Override
	public String toString() {
		return "UserInLeiFeng [account=" + account + ", nickname=" + nickname
				+ ", avatar_url=" + avatar_url + ", order_name=" + order_name
				+ ", wealth=" + wealth + ", wealth_no=" + wealth_no + "]";
	}

}
