/*
 * Holds one news comment as Gson reads it. json2List turns the whole data array into a list
 * through a TypeToken, because a generic List type can't be passed as a class.
 */
package com.rallador.assistant.app.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 资讯评论：api/comment/index 的 data 中的一条。
 */
public class Comment {

	private String nickname;// 昵称
	private String account;// 账号，无昵称时显示
	private String create_time;
	private String comment_content;
	private String avatar_url;// 头像相对地址

	public String getNickname() {
		return nickname;
	}

	public String getAccount() {
		return account;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	/**
	 * Gson, like Information.json2List2: malformed JSON throws the unchecked JsonSyntaxException.
	 */
	public static List<Comment> json2List(String json) {
		// The anonymous TypeToken subclass keeps List<Comment> at run time; a JSON null gives null
		// here, not an empty list.
		return new Gson().fromJson(json, new TypeToken<List<Comment>>() {
		}.getType());
	}
}
