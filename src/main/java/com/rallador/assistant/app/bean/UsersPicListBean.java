/*
 * Holds one recommendation record as seven strings, and equality depends on nutritionist_id alone.
 * equals and hashCode ignore the other fields, so collections treat records for the same
 * nutritionist as duplicates.
 */
package com.rallador.assistant.app.bean;

//实体
public class UsersPicListBean {
	private String id;// 记录id
	private String nutritionist_id; // 推荐给的营养师id
	private String recommend_content;// 推荐的图文 字符串
	private String is_check; // 是否无效 1-无效 2有效
	private String column_id;
	private String nickname; // 昵称
	private String avatar_url; // 头像地址


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNutritionist_id() {
		return nutritionist_id;
	}

	public void setNutritionist_id(String nutritionist_id) {
		this.nutritionist_id = nutritionist_id;
	}

	public String getRecommend_content() {
		return recommend_content;
	}

	public void setRecommend_content(String recommend_content) {
		this.recommend_content = recommend_content;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	@Override
	public String toString() {
		return "UsersPicListBean [id=" + id + ", nutritionist_id="
				+ nutritionist_id + ", recommend_content=" + recommend_content
				+ ", is_check=" + is_check + ", column_id=" + column_id
				+ ", nickname=" + nickname + ", avatar_url=" + avatar_url + "]";
	}

	@Override
	public int hashCode() {
		// The hash is 31 * 1 plus nutritionist_id's hash, or 31 when it is null, which matches
		// equals because both look only at that field.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((nutritionist_id == null) ? 0 : nutritionist_id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means a subclass instance is never equal to a UsersPicListBean.
		if (getClass() != obj.getClass())
			return false;
		UsersPicListBean other = (UsersPicListBean) obj;
		// Two null ids count as equal. For example, records with id "1" and "2" that both have
		// nutritionist_id "7" are equal, so a HashSet keeps only the first one added.
		if (nutritionist_id == null) {
			if (other.nutritionist_id != null)
				return false;
		} else if (!nutritionist_id.equals(other.nutritionist_id))
			return false;
		return true;
	}


}
