/*
 * Holds one contribution record as seven strings, read and written only through getters and
 * setters; nothing validates or converts the values.
 */
package com.rallador.assistant.app.bean;

//首页雷锋Bean
public class LeifengMyContributionBean {
	private String id;// 贡献id
	/**
	 * The creation time is kept as raw text; nothing here parses it, so ordering by it depends on
	 * the string format.
	 */
	private String date_create_time;
	private String contribution_type;// rec推荐图文 ques提出问题
	private String nutritionist_id; // 专属营养师id
	private String propose_content; // 提出问题内容
	/**
	 * Because is_check is a String, status tests must compare text such as "1" with equals rather
	 * than the number 1.
	 */
	private String is_check; // 状态：-1不通过 0未审核 1 通过
	
	private String recommend_content; // 推荐内容


	public String getRecommend_content() {
		return recommend_content;
	}

	public void setRecommend_content(String recommend_content) {
		this.recommend_content = recommend_content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate_create_time() {
		return date_create_time;
	}

	public void setDate_create_time(String date_create_time) {
		this.date_create_time = date_create_time;
	}

	public String getContribution_type() {
		return contribution_type;
	}

	public void setContribution_type(String contribution_type) {
		this.contribution_type = contribution_type;
	}

	public String getNutritionist_id() {
		return nutritionist_id;
	}

	public void setNutritionist_id(String nutritionist_id) {
		this.nutritionist_id = nutritionist_id;
	}

	public String getPropose_content() {
		return propose_content;
	}

	public void setPropose_content(String propose_content) {
		this.propose_content = propose_content;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

	/**
	 * Includes all seven fields, so an unset one prints as the word null.
	 */
	@Override
	public String toString() {
		return "LeifengMyContributionBean [id=" + id + ", date_create_time="
				+ date_create_time + ", contribution_type=" + contribution_type
				+ ", nutritionist_id=" + nutritionist_id + ", propose_content="
				+ propose_content + ", is_check=" + is_check
				+ ", recommend_content=" + recommend_content + "]";
	}


}
