/*
 * Shared payload type: ResultData carries one, ResultArrayData a list; all fields public.
 */
package com.rallador.assistant.app.bean;

public class ResultBean {
	public int user_id;
	public String user_account;
	public String login_token;
	public String image_code;
	public String image_url;
	public String phone_authen;
	public String id;
	public String phone;
}
