/*
 * Holds one recommended-app picture path; toString shows it in the form TopTenPicBean [url=...].
 */
package com.rallador.assistant.app.bean;

/**
 * 应用推荐的图片：TopTenAllBean.img_url，url 为以 "/" 开头的服务器路径。
 */
public class TopTenPicBean {

	private String url;

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "TopTenPicBean [url=" + url + "]";
	}
}
