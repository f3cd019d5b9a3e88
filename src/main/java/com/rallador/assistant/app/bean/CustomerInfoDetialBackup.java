/*
 * Holds a customer's profile as flat string fields and converts it to and from two label-keyed
 * maps: one for basic details and one for supplementary health notes. insertData2Map writes the
 * fields out under letter-prefixed labels. MaptoData reads them back by finding the label text
 * inside each key, so the prefix letter plays no part when parsing. The bookkeeping fields (id,
 * user_id, server_id, the two timestamps, initialLetter and dbStatue) are carried only through
 * their accessors, and neither conversion touches them.
 */
package com.rallador.assistant.app.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 客户详情实体类备份
 */
public class CustomerInfoDetialBackup extends CustomerInfoDetial implements Serializable{

	int id;
	/**
	 * Starts at 1 for every new instance; only setDbStatue changes it.
	 */
	int dbStatue = 1;// 默认状态1

	/**
	 * The trailing letters a to f on these fields are the key prefixes insertData2Map gives them,
	 * and those basic keys are written every time.
	 */
	String number_id;//客户编号 a
	String client_name;//姓名 b
	String client_gender;//性别 c
	/**
	 * insertData2Map treats only null or "0" as unset for this field, so an empty string still
	 * gets its own row.
	 */
	String  is_marriage;//婚姻状况
	String client_birthday;// 生日 d
	String age;//年龄
	String client_city;//城市 f
	String address;//通讯地址
	String residence;//居住地
	String nation;//民族
	String client_phone;//手机号 e
	String mobile;//联系电话
	
	String career;//职业
	/**
	 * Like is_marriage, height and weight are left out of the basic map only when they are null or
	 * "0".
	 */
	String height;//身高
	String weight;//体重
	String culture;//文化程度

	String review_target;//其它检查指标
	String disease;//疾病
	String medical_history;//家族病史
	String dietary_habit;//饮食习惯
	String life;//生活方式
	String exercise_situation;//锻炼情况

	/**
	 * Always written under "a备注", with null turned into "", so the supplementary map is never
	 * empty.
	 */
	String client_content;//备注

	String date_create_time;
	String update_time;
	String server_id;

	String initialLetter;

	int user_id;
	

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

	public int getDbStatue() {
		return dbStatue;
	}
	public void setDbStatue(int dbStatue) {
		this.dbStatue = dbStatue;
	}


	/**
	 * 将基本资料和补充资料写入两个Map，键以字母序号为前缀
	 */
	public void insertData2Map(Context mContext,Map<String, String> mapData,Map<String, String> addData ){
		// Each key is a letter prefix followed by the field label. Optional basic fields get the
		// next letter in the order they are checked below, and only when they have a value, so
		// letters stay contiguous: the first optional field gets 'g', as the detail screen looks
		// its rows up by the prefixes 'a' to 'a' + size - 1. Example: nation empty, career set
		// gives "g职业". With all nine optional fields set, the last prefix is 'o'.
		char basicIndex = 'f';//基本信息索引
		// Supplementary prefixes start at 'a', which 备注 always takes, so optional notes begin at
		// 'b'; with all six set, the last one is 'g'.
		char addIndex = 'a'; //补充信息索引
		//基本资料
		if(number_id == null || number_id.equals("") || number_id.equals("0")){
			mapData.put("a编号","");
		}else{
			mapData.put("a编号", number_id);
		}
		// The remaining fixed basic keys are always present, with null mapped to "", so readers of
		// the map never meet null for these five.
		mapData.put("b姓名", client_name==null?"":client_name);
		mapData.put("c性别", client_gender==null?"":client_gender);
		mapData.put("e手机号", client_phone==null?"":client_phone);
		mapData.put("d生日", client_birthday==null?"":client_birthday);
		mapData.put("f城市", client_city==null?"":client_city);
		
		
		// Each optional block increments basicIndex before using it, so moving a block changes
		// which letter its label gets. Example: nation and culture set with career empty gives
		// "g民族" and then "h文化程度".
		if(nation != null && !nation.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"民族", nation);			
		}
		if(career != null && !career.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"职业", career);
		}
		if(culture != null && !culture.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"文化程度", culture);
		}
		// For marriage only null and "0" skip the row; an empty string still uses up the next
		// letter.
		if(is_marriage != null && !is_marriage.equals("0")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"婚姻状况", is_marriage);
		}
		if(residence != null && !residence.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"居住地", residence);
		}
		if(address != null && !address.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"通讯地址", address);
		}		
		if(mobile != null && !mobile.equals("")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"联系电话", mobile);
		}	
		// Height and weight are skipped on "0" rather than on an empty string, matching the
		// is_marriage rule.
		if(height != null && !height.equals("0")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"身高", height);
		}
		if(weight != null && !weight.equals("0")){
			basicIndex++;//基本信息中unicode的索引
			String index = String.valueOf(basicIndex);
			mapData.put(index+"体重", weight);
		}

		//补充信息
		addData.put("a备注", client_content == null?"":client_content);		
		// Example: disease empty, with life and review_target set, gives "b生活方式" and then
		// "c其它检查指标".
		if(disease != null && !disease.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"疾病/症状", disease);
		}
		
		if(medical_history != null && !medical_history.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"家族病史", medical_history);
		}
		if(dietary_habit != null && !dietary_habit.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"饮食习惯", dietary_habit);
		}
		if(life != null && !life.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"生活方式", life);
		}		
		if(exercise_situation != null && !exercise_situation.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"锻炼情况", exercise_situation);
		}
		if(review_target != null && !review_target.equals("")){
			addIndex++;//补充信息中unicode的索引
			String index = String.valueOf(addIndex);
			addData.put(index+"其它检查指标", review_target);
		}		
	}

	/**
	 * Fills fields from maps shaped like insertData2Map's output. Each key is tested with contains
	 * against the labels in the order below, and the first match wins. Fields whose label is
	 * absent keep their current values, and a matched key whose value is null sets its field to
	 * null. Example: {"a编号":"", "g民族":v} sets number_id to "" and nation to v, and leaves
	 * everything else unchanged.
	 */
	public void MaptoData(Context mContext, Map<String, String> value, Map<String, String> value2 ){
		//---------------解析客户基本资料
		Set<String> keys = value.keySet();
		Iterator<String> it = keys.iterator();
		String key = null;
		// A key that contains none of the labels is ignored. If two keys carry the same label,
		// whichever one the iterator reaches last decides the field.
		while (it.hasNext()) {
			key =  it.next();
			if (key.contains("姓名")) {
				client_name = value.get(key);
			}else if (key.contains("性别")) {
				client_gender = value.get(key) ;	
			}else if (key.contains("手机号")) {
				client_phone = value.get(key);
			}else if (key.contains("生日")) {
				client_birthday = value.get(key);
			}else if (key.contains("城市")) {
				client_city = value.get(key);
			}else if (key.contains("职业")) {
				career = value.get(key);
			}else if (key.contains("身高")) {
				height = value.get(key);
			}else if (key.contains("体重")) {
				weight = value.get(key);
			}
			else if (key.contains("文化程度")) {
				culture = value.get(key);
			}else if (key.contains("民族")) {
				nation = value.get(key);
			}else if (key.contains("婚姻状况")) {
				is_marriage = value.get(key);
			}else if (key.contains("居住地")) {
				residence = value.get(key);
			}else if (key.contains("通讯地址")) {
				address = value.get(key);
			}else if (key.contains("联系电话")) {
				mobile = value.get(key);
			}else if (key.contains("编号")) {
				number_id = value.get(key);
			}
		}

		//---------------解析客户补充资料
		Set<String> keys_ad = value2.keySet();
		Iterator<String> it_ad = keys_ad.iterator();
		String key_ad = null;
		while (it_ad.hasNext()) {
			key_ad = it_ad.next();
			// A key such as "a备注" sets client_content, including the "" that insertData2Map writes
			// for a null note.
			if (key_ad.contains("备注")) {
				client_content = value2.get(key_ad);
			}else if (key_ad.contains("锻炼情况")) {
				exercise_situation = value2.get(key_ad);	
			}else if (key_ad.contains("生活方式")) {
				life = value2.get(key_ad);
			}else if (key_ad.contains("饮食习惯")) {
				dietary_habit = value2.get(key_ad);
			}else if (key_ad.contains("疾病/症状")) {
				disease = value2.get(key_ad);
			}else if (key_ad.contains("家族病史")) {
				medical_history = value2.get(key_ad);
			}else if (key_ad.contains("其它检查指标")) {
				review_target = value2.get(key_ad);
			}

		}
	}


}
