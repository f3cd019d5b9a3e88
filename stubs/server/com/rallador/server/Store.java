package com.rallador.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server replacement's state, kept in memory: users and their login tokens, the SMS codes
 * sent per phone, the seed content read from stubs/server/data (or the folder the system property
 * server.data names), and every record the app writes, kept in named lists.
 */
public final class Store {
	/** The codes the app branches on (ConstantsString and the callers). */
	public static final String OK = "1000", TOKEN_OUT = "9036", USER_DISABLE = "9037";

	/** A registered user. Profile holds the fields the app reads (user_name, avatar_url...). */
	public static final class User {
		public int id;
		public String account, phone, password, token;
		public boolean disabled;
		public final JsonObject profile = new JsonObject();
	}

	private final Path dataDir = Paths.get(System.getProperty("server.data", "stubs/server/data"));
	private final Map<String, JsonElement> seeds = new HashMap<>();
	private final Map<String, List<JsonObject>> lists = new HashMap<>();
	public final List<User> users = new ArrayList<>();
	public final Map<String, String> smsCodes = new HashMap<>();
	private int nextId = 1;

	Store() {
		JsonElement seeded = seed("users");
		if (seeded != null) {
			for (JsonElement e : seeded.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				User u = addUser(str(o, "account"), str(o, "phone"), str(o, "password"));
				u.disabled = o.has("disabled") && o.get("disabled").getAsBoolean();
				for (Map.Entry<String, JsonElement> f : o.entrySet()) {
					if (!f.getKey().equals("password")) {
						u.profile.add(f.getKey(), f.getValue());
					}
				}
				u.profile.addProperty("user_id", u.id);
			}
		}
	}

	/** The parsed content of data/NAME.json, or null when there is no such file. */
	public synchronized JsonElement seed(String name) {
		if (!seeds.containsKey(name)) {
			Path file = dataDir.resolve(name + ".json");
			try {
				seeds.put(name, Files.exists(file)
						? JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)) : null);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return seeds.get(name);
	}

	/** A named list of written records (comments, favourites, orders...), created empty. */
	public synchronized List<JsonObject> list(String name) {
		return lists.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized int nextId() {
		return nextId++;
	}

	public synchronized User addUser(String account, String phone, String password) {
		User u = new User();
		u.id = nextId();
		u.account = account;
		u.phone = phone;
		u.password = password;
		users.add(u);
		return u;
	}

	/** Issues a fresh login token for the user; the old one stops working. */
	public synchronized String login(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return u.token;
	}

	public synchronized User byToken(String token) {
		for (User u : users) {
			if (token != null && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byAccountOrPhone(String name) {
		for (User u : users) {
			if (name != null && (name.equals(u.account) || name.equals(u.phone))) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byId(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	/** Makes and keeps a new six-digit code for the phone. */
	public synchronized String sendSms(String phone) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		smsCodes.put(phone, code);
		return code;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
