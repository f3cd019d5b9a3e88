/*
 * Read-only Gson target holding the seven values WeChat's PayReq needs; each field carries
 * @Expose, so each is read even when a parser handles exposed fields only.
 */
package com.rallador.assistant.app.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters of an order (api/goods/order_pay, under "wxpay"), as WeChat's PayReq takes
 * them.
 */
public class WXPayBean {
	@Expose
	private String appid;
	@Expose
	private String partnerid;
	@Expose
	private String prepayid;
	@Expose
	@SerializedName("package")
	private String packageValue;
	@Expose
	private String noncestr;
	@Expose
	private String timestamp;
	@Expose
	private String sign;

	public String getAppid() {
		return appid;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public String getPrepayid() {
		return prepayid;
	}
	public String getPackageValue() {
		return packageValue;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSign() {
		return sign;
	}
}
