package com.rallador.assistant.app.bean;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * One BMI record of a customer, as api/user/bmi_list returns it: id is the server's record id,
 * date is "yyyy-MM-dd" and client_result the BMI value. Its table in rallador.db is emptied on
 * logout.
 */
public class CustomerBMIRecode {

	@NoAutoIncrement
	private int id;
	private int age;
	private int height;
	private int weight;
	private String client_result;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getClient_result() {
		return client_result;
	}

	public void setClient_result(String client_result) {
		this.client_result = client_result;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
