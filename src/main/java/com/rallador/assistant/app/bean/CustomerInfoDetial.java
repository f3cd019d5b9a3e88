/*
 * A customer record that the xUtils database layer stores and that is serializable; it also
 * converts to and from two label-to-value maps for a detail screen. insertData2Map writes the
 * required and basic fields into one map and the extra health fields into the other. Each key gets
 * a letter prefix, so sorting the keys puts the rows in order. MaptoData reads the two maps back
 * by finding each field's Chinese label inside the key, so the prefix letters don't matter when
 * reading. Fields with no row, such as id, user_id and dbStatue, never pass through the maps.
 */
package com.rallador.assistant.app.bean;

import android.content.Context;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Each field comment's letter, such as b for client_name or f for client_city, matches the key
 * prefix that insertData2Map gives that field.
 */
public class CustomerInfoDetial implements Serializable {
	/**
	 * The xUtils annotation marks id as a key the database does not generate, so a caller must set
	 * it before saving.
	 */
	@NoAutoIncrement
	int   id;
//	附加属性
	int dbStatue  = 1;

	/**
	 * age, firstSpell and fullSpell are neither written to nor read from the maps, so only their
	 * setters change them.
	 */
	String  age;		     //0    岁数
	String firstSpell;      //0    中文名称首字母
	String fullSpell;       //0   中文名称全拼
	
// 必填属性
	String client_city;	 //f    所在城市
	String client_name;     //b    客户姓名
	String client_phone;    //e    客户手机号
	String client_gender;   //c    客户性别
	String client_birthday; //d    出生年月

// 基本信息属性
	String number_id;       //a    编号
	String client_content;  //a2    备注
	/**
	 * user_id, server_id and the two time fields are not in either map, so a round trip through
	 * the maps leaves them as they were.
	 */
	int user_id;            //用户id
	
	String culture;			  //文化程度
	String is_marriage;		  //婚姻
	String residence;		  //居住地
	String address;			  //地址
	String mobile;            //联系电话
	String career;            //职业
	String height;            //身高
	String weight;			  //体重
	String nation;            //民族
	String initialLetter;     //首字母
	String server_id;           //服务器id

	String date_create_time;  //创建时间
	String update_time;		  //更新时间

// 附加属性
	String exercise_situation;  //锻炼情况
	String life;  				//生活方式
	String dietary_habit;		//饮食习惯
	String disease;        		//疾病/症状
	String medical_history;		//家族病史
	String review_target;		//检查指标

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNumber_id() {
		return number_id;
	}
	public void setNumber_id(String number_id) {
		this.number_id = number_id;
	}
	public String getClient_city() {
		return client_city;
	}
	public void setClient_city(String client_city) {
		this.client_city = client_city;
	}
	public String getCulture() {
		return culture;
	}
	public void setCulture(String culture) {
		this.culture = culture;
	}
	public String getIs_marriage() {
		return is_marriage;
	}
	public void setIs_marriage(String is_marriage) {
		this.is_marriage = is_marriage;
	}
	public String getResidence() {
		return residence;
	}
	public void setResidence(String residence) {
		this.residence = residence;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getReview_target() {
		return review_target;
	}
	public void setReview_target(String review_target) {
		this.review_target = review_target;
	}
	
	public String getDisease() {
		return disease;
	}
	public void setDisease(String disease) {
		this.disease = disease;
	}
	public String getMedical_history() {
		return medical_history;
	}
	public void setMedical_history(String medical_history) {
		this.medical_history = medical_history;
	}
	public String getDietary_habit() {
		return dietary_habit;
	}
	public void setDietary_habit(String dietary_habit) {
		this.dietary_habit = dietary_habit;
	}
	public String getLife() {
		return life;
	}
	public void setLife(String life) {
		this.life = life;
	}
	public String getExercise_situation() {
		return exercise_situation;
	}
	public void setExercise_situation(String exercise_situation) {
		this.exercise_situation = exercise_situation;
	}
	public String getClient_name() {
		return client_name;
	}
	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}
	public String getClient_phone() {
		return client_phone;
	}
	public void setClient_phone(String client_phone) {
		this.client_phone = client_phone;
	}
	public String getClient_gender() {
		return client_gender;
	}
	public void setClient_gender(String client_gender) {
		this.client_gender = client_gender;
	}
	public String getClient_birthday() {
		return client_birthday;
	}
	public void setClient_birthday(String client_birthday) {
		this.client_birthday = client_birthday;
	}
	public String getClient_content() {
		return client_content;
	}
	public void setClient_content(String client_content) {
		this.client_content = client_content;
	}
	public String getCareer() {
		return career;
	}
	public void setCareer(String career) {
		this.career = career;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getDate_create_time() {
		return date_create_time;
	}
	public void setDate_create_time(String date_create_time) {
		this.date_create_time = date_create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getInitialLetter() {
		return initialLetter;
	}
	public void setInitialLetter(String initialLetter) {
		this.initialLetter = initialLetter;
	}
	public String getServer_id() {
		return server_id;
	}
	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getFirstSpell() {
		return firstSpell;
	}
	public void setFirstSpell(String firstSpell) {
		this.firstSpell = firstSpell;
	}
	public String getFullSpell() {
		return fullSpell;
	}
	public void setFullSpell(String fullSpell) {
		this.fullSpell = fullSpell;
	}
	/**
	 * dbStatue starts at 1 for each new object. No method in this class reads it or changes it
	 * except this getter and its setter.
	 */
	public int getDbStatue() {
		return dbStatue;
	}
	public void setDbStatue(int dbStatue) {
		this.dbStatue = dbStatue;
	}
	
	// 根据顺序添加属性
	@SuppressWarnings("unused")
	public void insertData2Map(Context context,Map<String, String> mapData, Map<String, String> addData){
		// Optional rows get a letter prefix after the fixed a to f rows, so the letter sets each
		// row's place when keys are sorted. The first optional row is "g民族", as the detail screen
		// looks its rows up by the prefixes 'a' to 'a' + size - 1.
		char basicIndex = 'f';
		// addIndex plays the same role for addData, whose fixed first row is "a备注". The first
		// optional row there is therefore "b疾病/症状".
		char addIndex = 'a';
		

		// A number_id that is null, empty or "0" becomes an empty value, but the "a编号" row is
		// still written. For example, "0" is stored as "", and MaptoData then sets number_id to
		// "".
		if (null != number_id&&!number_id.equals("")&&!number_id.equals("0")) {
			mapData.put("a编号",number_id);
		} else{
			mapData.put("a编号","");
		}
		// The six fixed rows a to f are always written, with null turned into "". The map receives
		// them in a different order than their letters (e before d), but sorting by key restores
		// the order a, b, c, d, e, f.
		mapData.put("b姓名",client_name == null ? "" : client_name);
		mapData.put("c性别", client_gender == null ? "" : client_gender);
		mapData.put("e手机号",client_phone == null ? "" : client_phone);
		mapData.put("d生日",client_birthday == null ? "" : client_birthday);
		mapData.put("f城市",client_city == null ? "" : client_city);
		if (null != nation&&!nation.equals("")) {
			// ++basicIndex is a char, so adding the label yields a key such as "g民族". A row is
			// skipped when its field is empty, so later rows move up one letter.
			mapData.put(++basicIndex + "民族",nation);
		}
		if (null != career&&!career.equals("")) {
			mapData.put(++basicIndex + "职业",career);
		}
		if (null != culture&&!culture.equals("")) {
			mapData.put(++basicIndex + "文化程度",culture);
		}
		// Marriage, height and weight are skipped only when null or "0". An empty string for these
		// three is still written as its own row.
		if (null != is_marriage&&!is_marriage.equals("0")) {
			mapData.put(++basicIndex + "婚姻状况",is_marriage);
		}
		if (null != residence&&!residence.equals("")) {
			mapData.put(++basicIndex + "居住地",residence);
		}
		if (null != address&&!address.equals("")) {
			mapData.put(++basicIndex + "通讯地址",address);
		}
		if (null != mobile&&!mobile.equals("")) {
			mapData.put(++basicIndex + "联系电话",mobile);
		}
		// With nation, career and height set and the rest empty, the keys are "g民族", "h职业" and
		// "i身高". When all nine are set, the last key is "o体重", with basicIndex going up from 'f'
		// to 'o'.
		if (null != height&&!height.equals("0")) {
			mapData.put(++basicIndex + "身高",height);
		}
		if (null != weight&&!weight.equals("0")) {
			mapData.put(++basicIndex + "体重",weight);
		}
		// The remark row is always written, even when empty, so addData is never empty after this
		// call.
		addData.put("a备注", client_content == null ? "" : client_content);
		// With disease and life set but medical_history and dietary_habit empty, the keys are
		// "b疾病/症状" and "c生活方式". The letter depends on how many rows come before, not on the field.
		if (null != disease&&!disease.equals("")) {
			addData.put(++addIndex + "疾病/症状", disease);
		}
		if (null != medical_history&&!medical_history.equals("")) {
			addData.put(++addIndex + "家族病史", medical_history);
		}
		if (null != dietary_habit&&!dietary_habit.equals("")) {
			addData.put(++addIndex + "饮食习惯", dietary_habit);
		}
		if (null != life&&!life.equals("")) {
			addData.put(++addIndex + "生活方式", life);
		}
		if (null != exercise_situation&&!exercise_situation.equals("")) {
			addData.put(++addIndex + "锻炼情况", exercise_situation);
		}
		if (null != review_target&&!review_target.equals("")) {
			addData.put(++addIndex + "其它检查指标", review_target);
		}
	}

	/**
	 * Reverses insertData2Map. Each key is checked against the labels and the first one found sets
	 * a field. A field whose label is in no key keeps its old value, and a value found in a map,
	 * including "", replaces the field.
	 */
	@SuppressWarnings("unused")
	public void MaptoData(Context context,Map<String, String> mapData, Map<String, String> addData) {
		// Both maps are only read. The fields are filled in the order the map's keys come out, but
		// each key changes at most one field.
		Set<String> keys = mapData.keySet();
		Iterator<String> iterator_b = keys.iterator();
		while (iterator_b.hasNext()) {
			String key = iterator_b.next();
			// The tests look for the label anywhere in the key, so "b姓名" and "x姓名" both set
			// client_name. The order of the tests matters only if one key holds two labels; then
			// the earlier test wins.
			if (key.contains("姓名")) {
				this.client_name = mapData.get(key);
			} else if (key.contains("性别")) {
				this.client_gender = mapData.get(key);
			} else if (key.contains("手机号")) {
				this.client_phone = mapData.get(key);
			} else if (key.contains("生日")) {
				this.client_birthday= mapData.get(key);
            } else if (key.contains("城市")) {
            	this.client_city = mapData.get(key);
            } else if (key.contains("职业")) {
            	this.career = mapData.get(key);
            } else if (key.contains("身高")) {
            	this.height = mapData.get(key);
            } else if (key.contains("体重")) {
            	this.weight = mapData.get(key);
            } else if (key.contains("文化程度"))
            	this.culture= mapData.get(key);
            else if (key.contains("民族"))
            	this.nation= mapData.get(key);
            else if (key.contains("婚姻状况"))
            	this.is_marriage= mapData.get(key);
            else if (key.contains("居住地"))
            	this.residence= mapData.get(key);
            else if (key.contains("通讯地址"))
            	this.address= mapData.get(key);
            else if (key.contains("联系电话"))
            	this.mobile= mapData.get(key);
            else if (key.contains("编号"))
            	this.number_id= mapData.get(key);
		}

		// The extra-information map is read the same way. "其它检查指标" is matched in full, so
		// review_target is read back from the key that insertData2Map wrote.
		Set<String> keys_ad = addData.keySet();
		Iterator<String> iterator_ad = keys_ad.iterator();
		while (iterator_ad.hasNext()) {
			String key = iterator_ad.next();
			// "备注" is tested first. A key holding both it and another health label would set
			// client_content only.
			if (key.contains("备注")) {
				this.client_content = addData.get(key);
			} else if (key.contains("锻炼情况")) {
				this.exercise_situation = addData.get(key);
			} else if (key.contains("生活方式")) {
				this.life = addData.get(key);
			} else if (key.contains("饮食习惯")) {
				this.dietary_habit = addData.get(key);
			} else if (key.contains("疾病/症状")) {
				this.disease= addData.get(key);
			} else if (key.contains("家族病史")) {
				this.medical_history= addData.get(key);
            } else if (key.contains("其它检查指标")) {
            	this.review_target = addData.get(key);
            }
		}

	}
	

}
