package com.rallador.assistant.app.tool;

import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customers and their records put on the server replacement through its own endpoints, and the
 * server's written records read back (its objects come from another class loader, so as JSON text).
 */
final class Customers {
	private Customers() {
	}

	/** Creates a customer of the user on the server; returns it as the app reads it from api/user/index. */
	static CustomerInfoDetial onServer(int user, String name, String gender, String birthday, String... more)
			throws Exception {
		JSONObject c = new JSONObject().put("user_id", user).put("client_name", name)
				.put("client_gender", gender).put("client_birthday", birthday).put("client_city", "北京市");
		for (int i = 0; i < more.length; i += 2) {
			c.put(more[i], more[i + 1]);
		}
		JSONObject stored = post("api/user/user_client", "client_data", new JSONArray().put(c).toString())
				.getJSONArray("data").getJSONObject(0);
		CustomerInfoDetial bean = new CustomerInfoDetial();
		bean.setId(stored.getInt("id"));
		bean.setClient_name(name);
		bean.setClient_gender(gender);
		bean.setClient_birthday(birthday);
		bean.setClient_city("北京市");
		bean.setDbStatue(0);
		return bean;
	}

	/** POSTs the form (name, value, name, value...) to the server; returns its reply. */
	static JSONObject post(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection http = (HttpURLConnection) new URL(AppTestRunner.server().url() + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(reply);
		}
		return new JSONObject(reply.toString("UTF-8"));
	}

	/** The server's records of a list, e.g. "bmi_logs". */
	static JSONArray records(String list) throws Exception {
		return new JSONArray(String.valueOf(AppTestRunner.server().store.list(list)));
	}
}
