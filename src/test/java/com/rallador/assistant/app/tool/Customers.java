package com.rallador.assistant.app.tool;

import com.rallador.assistant.app.AppTestRunner;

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
 * Customers put on the server replacement through api/user/user_client, and the server's written
 * records read back (the server's objects come from another class loader, so as JSON text).
 */
final class Customers {
	private Customers() {
	}

	/** Creates a customer of the user on the server; returns it as the server stored it. */
	static JSONObject onServer(int user, String name, String gender, String birthday) throws Exception {
		JSONObject c = new JSONObject().put("user_id", user).put("client_name", name)
				.put("client_gender", gender).put("client_birthday", birthday).put("client_city", "北京市");
		String body = "client_data=" + URLEncoder.encode(new JSONArray().put(c).toString(), "UTF-8");
		HttpURLConnection http = (HttpURLConnection) new URL(AppTestRunner.server().url() + "api/user/user_client")
				.openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try (InputStream in = http.getInputStream()) {
			in.transferTo(reply);
		}
		return new JSONObject(reply.toString("UTF-8")).getJSONArray("data").getJSONObject(0);
	}

	/** The server's records of a list, e.g. "bmi_logs". */
	static JSONArray records(String list) throws Exception {
		return new JSONArray(String.valueOf(AppTestRunner.server().store.list(list)));
	}
}
