package com.rallador.assistant.app.bean;

import com.rallador.assistant.app.util.JacksonUtil;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * The logged-in user's profile, one row in rallador.db. id is the server's user id. The field
 * names are the keys of the server's get_user_info data and the column names that
 * DbHelper.updateUserInfo is given ("user_account", "phone", "gender", "birthday", "occupation").
 */
public class User {

	@NoAutoIncrement
	private int id;
	private String user_account;
	private String user_name;
	private String phone;
	/** "0" or "1" */
	private String gender;
	private String birthday;
	private String city;
	private String email;
	private String occupation;
	private String avatar;

	public static User json2Obj(String json) throws Exception {
		return JacksonUtil.json2Obj(json, User.class);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_account() {
		return user_account;
	}

	public void setUser_account(String user_account) {
		this.user_account = user_account;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
