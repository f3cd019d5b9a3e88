package com.rallador.assistant.app.pay.bean;

/**
 * The order made by api/goods/buy: its trade number and id, handed to PayActivity.
 */
public class OrderCommitBean {
	private String out_trade_no;
	private String order_id;

	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getOrder_id() {
		return order_id;
	}
}
