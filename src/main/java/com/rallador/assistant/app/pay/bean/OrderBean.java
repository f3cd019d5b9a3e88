package com.rallador.assistant.app.pay.bean;

/**
 * One order of api/goods/order_list. pay_status 1 is paid, 0 or 2 unpaid; an unpaid order can be
 * paid until endtime (Unix seconds). log_time is when it was made.
 */
public class OrderBean {
	private String order_id;
	private String out_trade_no;
	private long log_time;
	private int pay_status;
	private long endtime;
	private String name;
	private String nums;
	private String price;

	public String getOrder_id() {
		return order_id;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public long getLog_time() {
		return log_time;
	}
	public int getPay_status() {
		return pay_status;
	}
	public long getEndtime() {
		return endtime;
	}
	public String getName() {
		return name;
	}
	public String getNums() {
		return nums;
	}
	public String getPrice() {
		return price;
	}
}
