package com.rallador.assistant.app.bean;

import com.google.gson.annotations.Expose;

/**
 * 我的成就：api/achieve/index 的 data 中的一枚勋章。Fields carry @Expose because
 * BaseActivity's gson reads only those.
 */
public class PersonalAchievementGradePicture {

	@Expose
	private String title;// 勋章名称
	@Expose
	private String img_url;// 勋章图片相对地址

	public String getTitle() {
		return title;
	}

	public String getImg_url() {
		return img_url;
	}
}
