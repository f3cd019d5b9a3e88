/*
 * Read-only holder of one course's id, name and picture address, named after the reply's JSON
 * keys.
 */
package com.rallador.assistant.app.pay.bean;

/**
 * A course open for enrolment (api/goods/index).
 */
public class EnrollmentInfo {
	private String id;
	private String name;
	private String img_url;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getImg_url() {
		return img_url;
	}
}
