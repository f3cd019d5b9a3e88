package com.rallador.assistant.app.pay.bean;

import java.util.List;

/**
 * An exam place of api/goods/get_area: a region whose info lists its places. A place gives a
 * rebate (in tenths, "8" = 20% off) from nums people on; nums "0" means no rebate.
 */
public class AddressBean {
	private String id;
	private String area_name;
	private String rebate;
	private String nums;
	private List<AddressBean> info;

	public String getId() {
		return id;
	}
	public String getArea_name() {
		return area_name;
	}
	public String getRebate() {
		return rebate;
	}
	public String getNums() {
		return nums;
	}
	public List<AddressBean> getInfo() {
		return info;
	}
}
