/*
 * Holds one search hit, and json2List parses the whole data array into a list; type decides how
 * pid and id are used.
 */
package com.rallador.assistant.app.bean;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 知识搜索的一条结果(api/knowledge/search 的 data[])。
 * type 0 为知识库内容，pid 是所属栏目或食物分类；type 1 为标准库内容
 */
public class SearchResult {
	private int type;
	private String pid;
	private int id;
	private String title;
	private String url;// 网页内容的相对地址

	public int getType() {
		return type;
	}
	public String getPid() {
		return pid;
	}
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}

	/**
	 * Malformed JSON throws Gson's unchecked JsonSyntaxException.
	 */
	public static ArrayList<SearchResult> json2List(String jsonString) {
		// This TypeToken is Guava's, not Gson's; its getType() still gives the
		// ArrayList<SearchResult> type that Gson accepts.
		return new Gson().fromJson(jsonString, new TypeToken<ArrayList<SearchResult>>(){}.getType());
	}
}
