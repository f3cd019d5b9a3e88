/*
 * Maps one row of the xUtils "food" table, which carries a title, a parent id, a depth and a leaf
 * flag. It also turns JSON into Food objects with either Jackson or Gson. The fields marked
 * @Transient (nutriAnalysisAcount and isSelect) are kept only in memory and are left out of
 * toString.
 */
package com.rallador.assistant.app.bean;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * 食物实体类
 */
@Table(name="food")
public class Food implements Serializable{

	@NoAutoIncrement
	private int id;//id
	@Column(column = "date_create_time")
	private String date_create_time;//创建时间
	@Column(column = "title")
	private String title;//食物名称
	@Column(column = "pid")
	private int pid; //父ID
	@Column(column = "is_leaf")	
	private int is_leaf;//是否末级目录
	@Column(column = "depth")
	private int depth;//层级

	/**
	 * xUtils skips these fields when mapping to the table, so their values are lost when a Food is
	 * loaded back from the database.
	 */
	@Transient
	int nutriAnalysisAcount;//营养分析统计
	@Transient
	boolean isSelect;//是否选择

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDate_create_time() {
		return date_create_time;
	}
	public void setDate_create_time(String date_create_time) {
		this.date_create_time = date_create_time;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getIs_leaf() {
		return is_leaf;
	}
	public void setIs_leaf(int is_leaf) {
		this.is_leaf = is_leaf;
	}
	public int getDepth() {
		return depth;
	}
	public void setDepth(int depth) {
		this.depth = depth;
	}
	public int getNutriAnalysisAcount() {
		return nutriAnalysisAcount;
	}
	public void setNutriAnalysisAcount(int nutriAnalysisAcount) {
		this.nutriAnalysisAcount = nutriAnalysisAcount;
	}

	/**
	 * Passes List as the collection type and Food as the element type to JacksonUtil. Any parse
	 * failure propagates as a checked Exception.
	 */
	public static List<Food> json2List(String jsonString) throws Exception{
		return (List<Food>) JacksonUtil.json2Collection(jsonString, List.class, Food.class);
	}	

	public static Food json2Food(String jsonString) {
		return new Gson().fromJson(jsonString, Food.class);
	}	

	/**
	 * Same result as json2List, but through Gson. The anonymous TypeToken subclass keeps the
	 * List<Food> element type, and no checked exception is declared.
	 */
	public static List<Food> json2List2(String jsonString) {
		return  new Gson().fromJson(jsonString, new TypeToken<List<Food>>(){}.getType());	
	}

	@Override
	public String toString() {
		// Lists only the stored columns and omits nutriAnalysisAcount and isSelect.
		return "Food [id=" + id + ", date_create_time=" + date_create_time
				+ ", title=" + title + ", pid=" + pid + ", is_leaf=" + is_leaf
				+ ", depth=" + depth 
				+ "]";
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


}
