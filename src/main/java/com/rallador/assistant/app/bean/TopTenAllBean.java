/*
 * Groups a link, an image object and an end-time string; toString joins all three.
 */
package com.rallador.assistant.app.bean;

/**
 *
 * @ClassName: TopTenAllBean
 * @Description: 一周Top10父类
 *
 */
public class TopTenAllBean {
	private String app_url;
	/**
	 * img_url holds a TopTenPicBean object rather than a URL string, so any mapper filling it from
	 * JSON needs an object in that place.
	 */
	private TopTenPicBean img_url;
	private String over_time;

	public String getApp_url() {
		return app_url;
	}

	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}

	public TopTenPicBean getImg_url() {
		return img_url;
	}

	public void setImg_url(TopTenPicBean img_url) {
		this.img_url = img_url;
	}

	public String getOver_time() {
		return over_time;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	@Override
	public String toString() {
		return "TopTenAllBean [app_url=" + app_url + ", img_url=" + img_url
				+ ", over_time=" + over_time + "]";
	}
	
	
}
