/*
 * Holds a nutrient's name, its explanatory text, two reference links and a files string. It parses
 * JSON into these objects with Jackson or Gson, in the same way as Food. Unlike Food it has no
 * @Table or @Column annotations; only id carries the xUtils @NoAutoIncrement marker.
 */
package com.rallador.assistant.app.bean;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.List;

/**
 * 营养素解析实体类
 */
public class FoodNutritionExplant implements Serializable{

	@NoAutoIncrement
	private int id;//id
	private String date_create_time;//创建时间
	private String nutrition_makeup_name;//营养名
	private String nutrition_makeup_content;//营养素解析
	private String baidu_url;//百度百科
	private String weiji_url;//维基百科
	/**
	 * Kept as one string; nothing in this class splits or interprets it.
	 */
	private String files;
	
	public String getFiles() {
		return files;
	}
	public void setFiles(String files) {
		this.files = files;
	}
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

	public String getNutrition_makeup_name() {
		return nutrition_makeup_name;
	}
	public void setNutrition_makeup_name(String nutrition_makeup_name) {
		this.nutrition_makeup_name = nutrition_makeup_name;
	}
	public String getNutrition_makeup_content() {
		return nutrition_makeup_content;
	}
	public void setNutrition_makeup_content(String nutrition_makeup_content) {
		this.nutrition_makeup_content = nutrition_makeup_content;
	}

	public String getBaidu_url() {
		return baidu_url;
	}
	public void setBaidu_url(String baidu_url) {
		this.baidu_url = baidu_url;
	}
	public String getWeiji_url() {
		return weiji_url;
	}
	public void setWeiji_url(String weiji_url) {
		this.weiji_url = weiji_url;
	}

	/**
	 * Parse failures surface as a checked Exception from JacksonUtil, while json2List2 parses the
	 * same kind of input through Gson without one.
	 */
	public static List<FoodNutritionExplant> json2List(String jsonString) throws Exception{
		return (List<FoodNutritionExplant>) JacksonUtil.json2Collection(jsonString, List.class, FoodNutritionExplant.class);
	}	

	/**
	 * Gson matches JSON keys to these snake_case field names exactly, so input must use names like
	 * nutrition_makeup_name.
	 */
	public static FoodNutritionExplant json2Obj(String jsonString) {
		return new Gson().fromJson(jsonString, FoodNutritionExplant.class);
	}	

	/**
	 * The anonymous TypeToken subclass carries the List<FoodNutritionExplant> element type into
	 * Gson, so each element becomes this class and not a generic map.
	 */
	public static List<FoodNutritionExplant> json2List2(String jsonString) {
		return  new Gson().fromJson(jsonString, new TypeToken<List<FoodNutritionExplant>>(){}.getType());	
	}

	@Override
	public String toString() {
		// Includes every field, files among them, unlike Food's toString, which leaves out its
		// in-memory fields.
		return "FoodNutritionExplant [id=" + id + ", date_create_time="
				+ date_create_time + ", nutrition_makeup_name="
				+ nutrition_makeup_name + ", nutrition_makeup_content="
				+ nutrition_makeup_content + ", baidu_url=" + baidu_url
				+ ", weiji_url=" + weiji_url + ", files=" + files + "]";
	}


}
