/*
 * Carries one enrolment as strings set once by the constructor, with no setters; being
 * Serializable lets it travel as an Intent extra between the two screens.
 */
package com.rallador.assistant.app.pay.bean;

import java.io.Serializable;

/**
 * The enrolment form filled on BuyListActivity, handed to BuyListCommitActivity: course, exam
 * place, the person, number of people, total price and the discount given.
 */
public class EnrollPersonInfoBean implements Serializable {
	private String id;
	private String title;
	private String address;
	private String addressId;
	private String username;
	private String mobile;
	private String nums;
	private String price;
	private String miusPrice;

	/**
	 * Parameters are positional and all Strings, so two swapped arguments still compile; callers
	 * must keep this order, which is the order of the fields.
	 */
	public EnrollPersonInfoBean(String id, String title, String address, String addressId, String username,
			String mobile, String nums, String price, String miusPrice) {
		this.id = id;
		this.title = title;
		this.address = address;
		this.addressId = addressId;
		this.username = username;
		this.mobile = mobile;
		this.nums = nums;
		this.price = price;
		this.miusPrice = miusPrice;
	}

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getAddress() {
		return address;
	}
	public String getAddressId() {
		return addressId;
	}
	public String getUsername() {
		return username;
	}
	public String getMobile() {
		return mobile;
	}
	public String getNums() {
		return nums;
	}
	public String getPrice() {
		return price;
	}
	public String getMiusPrice() {
		return miusPrice;
	}
}
