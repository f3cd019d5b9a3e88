package com.rallador.assistant.app.bean;

/**
 * One row of the calorie-use list (api/options/get_calorie_expend). A row with father_id 0 is an
 * activity category; the others are activities of the category whose id is their father_id, with
 * value the energy used in kcal per kg of body weight per minute. timeValue (minutes entered) and
 * select (a base item ticked) are screen state only.
 */
public class Tool_Calorie {

	int id;
	int father_id;
	String activity;
	String value;

	int timeValue;
	boolean select;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFather_id() {
		return father_id;
	}
	public void setFather_id(int father_id) {
		this.father_id = father_id;
	}
	public String getActivity() {
		return activity;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public int getTimeValue() {
		return timeValue;
	}
	public void setTimeValue(int timeValue) {
		this.timeValue = timeValue;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
