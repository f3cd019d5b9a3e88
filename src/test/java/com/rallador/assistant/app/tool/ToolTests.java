package com.rallador.assistant.app.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppTestRunner;
import com.rallador.assistant.app.bean.CustomerInfoDetial;
import com.rallador.assistant.app.login.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * What the tool tests share: a seed user logged in through the app's own login screen (the tool
 * screens need one); customers and records put on the server replacement through its endpoints,
 * and its written records read back (its objects come from another class loader, so as JSON
 * text); a screen started for a result and its answer handed back, as the system does.
 */
final class ToolTests {
	private ToolTests() {
	}

	/** Logs in 13800000001 (nutri01) and returns the user id the app stored. */
	static int user() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.et_password)).setText("abc12345");
		login.findViewById(R.id.bt_login).performClick();
		AppTestRunner.idleUntil(() -> AppConfig.getUserIdFromSharedPreferences(login) != 0);
		int id = AppConfig.getUserIdFromSharedPreferences(login);
		assertNotEquals("", AppConfig.getToken(login));
		return id;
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

	/** Starts the screen the caller asked a result of. */
	static <T extends Activity> T start(Activity caller, Class<T> screen) {
		Intent asked = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(screen, asked).setup().get();
	}

	/** Clicks the control that ends the screen and hands its result to the caller. */
	static void answer(Activity caller, Activity screen, int control) {
		screen.findViewById(control).performClick();
		Intent asked = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
