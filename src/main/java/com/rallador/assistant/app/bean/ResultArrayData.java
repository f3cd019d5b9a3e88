/*
 * Response envelope whose data field holds a list of ResultBean entries.
 */
package com.rallador.assistant.app.bean;

import java.util.List;

public class ResultArrayData{
	public boolean status;
	public String message;
	public int stacode;
	public List<ResultBean> data;
}
