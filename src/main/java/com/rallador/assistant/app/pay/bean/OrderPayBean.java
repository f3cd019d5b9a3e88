/*
 * Gson model with one WXPayBean field, wxpay, marked @Expose so Gson includes it when it writes
 * only exposed fields.
 */
package com.rallador.assistant.app.pay.bean;

import com.google.gson.annotations.Expose;

public class OrderPayBean {
	@Expose
	private WXPayBean wxpay;

	public WXPayBean getWxpay() {
		return wxpay;
	}

	public void setWxpay(WXPayBean wxpay) {
		this.wxpay = wxpay;
	}

	@Override
	public String toString() {
		return "OrderPayBean [wxpay=" + wxpay + "]";
	}
	
	
}
