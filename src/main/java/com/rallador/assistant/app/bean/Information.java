/*
 * Holds one article record with two roles: xUtils maps each field through its @Column annotation
 * onto a column of the same name in the local Information table, and the two static helpers turn a
 * JSON array into a list of these objects. The getters and setters only read and store values,
 * with no checks, so ints stay 0 and strings stay null until set. The class implements
 * Serializable but declares no serialVersionUID, so the JVM derives one from the class shape and
 * any field change alters it.
 */
package com.rallador.assistant.app.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @ClassName: Information
 * @Description:资讯图文实体 
 *
 */
@Table(name = "Information")
public class Information implements Serializable {

	/**
	 * post_id is the primary key, and NoAutoIncrement means the database does not generate it, so
	 * it must be set before a row is saved.
	 */
	@Column(column = "post_id")
	@Id
	@NoAutoIncrement
	private int post_id;// 资讯图文id
	@Column(column = "column_id")
	private int column_id;
	@Column(column = "post_name")
	private String post_name;// 资讯图文名称
	@Column(column = "post_image")
	private String post_image;// 资讯图文标题图地址
	@Column(column = "post_browse")
	private int post_browse;// 浏览次数
	@Column(column = "post_tag")
	private String post_tag;// 图文标签
	@Column(column = "post_url_cn")
	private String post_url_cn;// 中文版地址
	@Column(column = "post_url_en")
	private String post_url_en;// 英文版地址
	@Column(column = "seq")
	private int seq;//排序
	
	@Column(column = "is_fav")
	private int is_fav;
	@Column(column = "comment_number")
	private int comment_number; // 评论总数
	@Column(column = "htmlData")
	private String htmlData;//资讯详情页面的html
	
	public int getPost_id() {
  		return post_id;
    	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public String getPost_name() {
		return post_name;
	}

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	public String getPost_image() {
		return post_image;
	}

	public void setPost_image(String post_image) {
		this.post_image = post_image;
	}

	public int getPost_browse() {
		return post_browse;
	}

	public void setPost_browse(int post_browse) {
		this.post_browse = post_browse;
	}

	public String getPost_tag() {
		return post_tag;
	}

	public void setPost_tag(String post_tag) {
		this.post_tag = post_tag;
	}

	public String getPost_url_cn() {
		return post_url_cn;
	}

	public void setPost_url_cn(String post_url_cn) {
		this.post_url_cn = post_url_cn;
	}

	public String getPost_url_en() {
		return post_url_en;
	}

	public void setPost_url_en(String post_url_en) {
		this.post_url_en = post_url_en;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getIs_fav() {
		return is_fav;
	}

	public void setIs_fav(int is_fav) {
		this.is_fav = is_fav;
	}

	public int getComment_number() {
		return comment_number;
	}

	public void setComment_number(int comment_number) {
		this.comment_number = comment_number;
	}
	

	
	public String getHtmlData() {
		return htmlData;
	}

	public void setHtmlData(String htmlData) {
		this.htmlData = htmlData;
	}

	/**
	 * Passes the raw JSON, the List container type and the Information element type to JacksonUtil
	 * so it can build a typed list; any failure there reaches the caller as a checked Exception.
	 */
	public static List<Information> json2List(String json) throws Exception {

		return JacksonUtil.json2Collection(json, List.class, Information.class);
	}
	
	/**
	 * The anonymous TypeToken subclass keeps the full List<Information> type so Gson builds
	 * Information objects; JSON keys must match field names such as post_id, absent keys leave
	 * defaults, and malformed input throws an unchecked JsonSyntaxException.
	 */
	public static List<Information> json2List2(String json) {

		return new Gson().fromJson(json,new TypeToken<List<Information>>(){}.getType());
	}
	

	/**
	 * Leaves htmlData out of the text.
	 */
	@Override
	public String toString() {
		return "Information [post_id=" + post_id + ", column_id=" + column_id
				+ ", post_name=" + post_name + ", post_image=" + post_image
				+ ", post_browse=" + post_browse + ", post_tag=" + post_tag
				+ ", post_url_cn=" + post_url_cn + ", post_url_en="
				+ post_url_en + ", seq=" + seq + ", is_fav=" + is_fav
				+ ", comment_number=" + comment_number + "]";
	}
	
	

}
