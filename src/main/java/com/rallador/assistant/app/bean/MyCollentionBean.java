/*
 * Holds one collection record of nine string fields, set and read only through getters and setters
 * with no conversion. Its post_id and column_id are strings, while Information keeps the same
 * values as ints. Matching a record against an Information therefore needs Integer.parseInt or
 * String.valueOf, and parseInt throws NumberFormatException on blank or non-numeric text.
 */
package com.rallador.assistant.app.bean;

/**
 *
 * @ClassName: MyCollentionBean
 * @Description: 我的收藏类
 *
 */
public class MyCollentionBean {

   private String id;// col_id
   private String date_create_time;
   private String user_id;
   private String post_id;
   private String column_id;
   /**
    * collect_time and date_create_time are both raw text; nothing here parses or compares them.
    */
   private String collect_time;
   private String post_name;
   /**
    * browse_count is text, so numeric sorting needs parsing first.
    */
   private String browse_count;  // 浏览次数
   private String photos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate_create_time() {
		return date_create_time;
	}

	public void setDate_create_time(String date_create_time) {
		this.date_create_time = date_create_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getCollect_time() {
		return collect_time;
	}

	public void setCollect_time(String collect_time) {
		this.collect_time = collect_time;
	}

	public String getPost_name() {
		return post_name;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	public String getBrowse_count() {
		return browse_count;
	}

	public void setBrowse_count(String browse_count) {
		this.browse_count = browse_count;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	@Override
	public String toString() {
		return "MyCollentionBean [id=" + id + ", date_create_time="
				+ date_create_time + ", user_id=" + user_id + ", post_id="
				+ post_id + ", column_id=" + column_id + ", collect_time="
				+ collect_time + ", post_name=" + post_name
				+ ", browse_count=" + browse_count + ", photos=" + photos + "]";
	}

	

}
