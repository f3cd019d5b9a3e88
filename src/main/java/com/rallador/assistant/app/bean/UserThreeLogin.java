package com.rallador.assistant.app.bean;

import java.io.Serializable;

/**
 * The account a third-party sign-in returned: its user id, nickname, avatar and platform
 * ("QQ", "weibo" or "weixin"). Sent on as the "userMsg" extra.
 */
public class UserThreeLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;
	private String nickname;
	private String avatar_url;
	private String platform;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
