/*
 * Mutable holder of a course's detail texts, all kept as strings under the reply's snake_case key
 * names. Each field has a getter and a setter, so the mapper can fill it through bean accessors.
 */
package com.rallador.assistant.app.pay.bean;

/**
 * A course's details (api/goods/detail), read with Jackson: picture, phone line, the institution,
 * its advantages, price, requirements, certificate, pass rate and web site.
 */
public class EnrolmentDetails {
	private String img_url;
	private String tel_line;
	private String background;
	private String advantage;
	/**
	 * Kept as text; any caller that computes with the price must parse it itself.
	 */
	private String price;
	private String claim;
	private String credentials;
	private String pass;
	private String website;

	/**
	 * Accessor names keep the snake_case, e.g. getImg_url, so the bean property name they give is
	 * the JSON key img_url.
	 */
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getTel_line() {
		return tel_line;
	}
	public void setTel_line(String tel_line) {
		this.tel_line = tel_line;
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		this.background = background;
	}
	public String getAdvantage() {
		return advantage;
	}
	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getClaim() {
		return claim;
	}
	public void setClaim(String claim) {
		this.claim = claim;
	}
	public String getCredentials() {
		return credentials;
	}
	public void setCredentials(String credentials) {
		this.credentials = credentials;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
}
