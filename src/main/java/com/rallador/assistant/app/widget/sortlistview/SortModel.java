package com.rallador.assistant.app.widget.sortlistview;

/**
 * One city of ChangeCityActivity: name, id, its initial letters and full pinyin (for the search),
 * and its letter heading (A-Z, or 热门).
 */
public class SortModel {

	private String name;
	private String cityId;
	private String firstSpell;
	private String fullSpell;
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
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
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
