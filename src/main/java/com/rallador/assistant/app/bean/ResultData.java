/*
 * Same envelope as ResultArrayData, but data holds a single ResultBean.
 */
package com.rallador.assistant.app.bean;

public class ResultData {
	public boolean status;
	public String message;
	public int stacode;
	public ResultBean data;
}
