package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;
import com.rallador.server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Personal centre: profile and its edits, avatar, account binding, feedback and contributions,
 * points and grades, home-page and dietitian applications, achievements, app recommendations, the
 * push client id. Seed: data/points.json, achievements.json, recommend_apps.json. Written records in
 * the lists "open_binds" {user_id, open_type, open_id, open_user_name, avatar_url}, "contributions"
 * {id, user_id, type, propose_content, recommend_content, column_id, create_time}, "integral"
 * {user_id, key, level_title, score, create_time}, "home_applications", "dietician_applications",
 * "clients" {cid, user_id, device_type}.
 */
final class PersonalApi implements Api {
	private static final String[] PROFILE = {"gender", "birthday", "city", "email", "occupation"};

	@Override
	public void register(StubServer server) {
		Store store = server.store;
		Map<Integer, byte[]> avatars = new HashMap<>();
		JsonObject points = store.seed("points").getAsJsonObject();
		for (JsonElement e : points.getAsJsonArray("history")) {
			JsonObject h = e.getAsJsonObject().deepCopy();
			h.addProperty("user_id", store.byAccountOrPhone(h.remove("account").getAsString()).id);
			store.list("integral").add(h);
		}

		// The profile as bean User reads it; avatar is an absolute URL.
		server.entrance("get_user_info", req -> {
			Store.User u = store.byId(req.getInt("user_id", 0));
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			JsonObject d = new JsonObject();
			d.addProperty("id", u.id);
			d.addProperty("user_account", u.account);
			d.addProperty("phone", u.phone);
			d.add("user_name", u.profile.get("user_name"));
			for (String key : PROFILE) {
				d.add(key, u.profile.get(key));
			}
			String avatar = Store.str(u.profile, "avatar_url");
			d.addProperty("avatar", avatar == null || avatar.isEmpty() || avatar.startsWith("http") ? avatar
					: server.url() + avatar);
			return Reply.ok(d);
		});

		// Changes the fields sent: gender, birthday, city, email, occupation, name (the nickname), and
		// phone (old_phone must be the current one, the new one free and sent a code: 9011, 9005).
		server.entrance("modify_user_info", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			String phone = req.get("phone");
			if (phone != null && !phone.equals(u.phone)) {
				if (u.phone != null && !u.phone.isEmpty() && !u.phone.equals(req.get("old_phone"))) {
					return Reply.fail("9011", "原手机号码输入错误");
				}
				for (Store.User other : store.users) {
					if (phone.equals(other.phone) || phone.equals(other.account)) {
						return Reply.fail("9005", "该手机号已被使用");
					}
				}
				if (store.smsCodes.remove(phone) == null) {
					return Reply.fail("9006", "请先获取验证码");
				}
				u.phone = phone;
			}
			for (String key : PROFILE) {
				if (req.get(key) != null) {
					u.profile.addProperty(key, req.get(key));
				}
			}
			if (req.get("name") != null) {
				u.profile.addProperty("user_name", req.get("name"));
			}
			return Reply.ok("");
		});

		server.entrance("modify_user_password", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			if (u.password == null || !u.password.equals(req.get("old_password"))) {
				return Reply.fail("9013", "原始密码错误");
			}
			String password = req.get("password");
			if (password == null || password.length() < 6) {
				return Reply.fail("9004", "密码格式不正确");
			}
			u.password = password;
			return Reply.ok("");
		});

		// Sets the account name of user id; 9041 when another user has it (as account or phone).
		server.rest("api/user/update_userinfo", req -> {
			Store.User u = store.byId(req.getInt("id", 0));
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			String account = req.get("account");
			if (account == null || account.trim().isEmpty()) {
				return Reply.fail("9004", "请填写用户名");
			}
			Store.User other = store.byAccountOrPhone(account.trim());
			if (other != null && other != u) {
				return Reply.fail("9041", "该用户名已存在");
			}
			u.account = account.trim();
			return Reply.ok("");
		});

		// The avatar upload (multipart: Data with user_id, file "avater"); the reply also carries
		// "success", which the uploader reads.
		server.entrance("modify_user_avater", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			byte[] image = req.files.get("avater");
			if (image == null || image.length == 0) {
				return Reply.fail("9004", "请选择头像图片").withStatus().with("success", false);
			}
			avatars.put(u.id, image);
			u.profile.addProperty("avatar_url", "api/user/avatar?user_id=" + u.id + "&v=" + store.nextId());
			JsonObject d = new JsonObject();
			d.addProperty("image_url", server.url() + u.profile.get("avatar_url").getAsString());
			return Reply.ok(d).withStatus().with("success", true);
		});
		server.rest("api/user/avatar", req -> avatars.containsKey(req.getInt("user_id", 0))
				? Reply.file(avatars.get(req.getInt("user_id", 0)), "image/png") : Reply.fail("9050", "没有头像"));

		// Binding of third-party accounts: one row per platform, status "1" when bound.
		server.rest("api/user/get_bind_list", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonArray list = new JsonArray();
			for (String type : new String[] {"qq", "weibo", "weixin"}) {
				JsonObject row = new JsonObject();
				row.addProperty("open_title", type);
				row.addProperty("status", "0");
				row.addProperty("open_id", "");
				for (JsonObject b : store.list("open_binds")) {
					if (b.get("user_id").getAsInt() == u.id && b.get("open_type").getAsString().equals(type)) {
						row.addProperty("status", "1");
						row.add("open_id", b.get("open_id"));
						row.add("open_user_name", b.get("open_user_name"));
					}
				}
				list.add(row);
			}
			return Reply.ok(list);
		});
		server.rest("api/user/user_open_bind", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			String type = req.get("open_type");
			String openId = req.get("open_id");
			if (type == null || openId == null || openId.isEmpty()) {
				return Reply.fail("9001", "缺少第三方账号信息");
			}
			JsonObject other = binding(store, type, openId);
			if (other != null && other.get("user_id").getAsInt() != u.id) {
				return Reply.fail("9042", "该第三方账号已绑定其他用户");
			}
			bind(store, u, type, openId, req.get("open_user_name"), req.get("avatar_url"));
			return Reply.ok("");
		});
		// Unbinds the user's account of open_type (the open_id sent may be stale).
		server.rest("api/user/user_cancel_bind", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			String type = String.valueOf(req.get("open_type")).toLowerCase();
			if (!store.list("open_binds").removeIf(b -> b.get("user_id").getAsInt() == u.id
					&& b.get("open_type").getAsString().equals(type))) {
				return Reply.fail("9043", "尚未绑定该账号");
			}
			return Reply.ok("");
		});

		// Feedback (type 3) and knowledge contributions (1 addition, 2 correction): stored with all
		// their fields; data "success".
		server.rest("api/contribution/create_do", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			String content = req.get("propose_content");
			if (content == null || content.trim().isEmpty()) {
				return Reply.fail("9010", "请填写内容");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", store.nextId());
			c.addProperty("user_id", u.id);
			c.addProperty("type", req.getInt("type", 3));
			c.addProperty("propose_content", content.trim());
			c.addProperty("recommend_content", req.get("recommend_content"));
			c.addProperty("column_id", req.get("column_id"));
			c.addProperty("create_time", Records.now());
			store.list("contributions").add(c);
			if (req.getInt("type", 3) != 3) {
				award(store, u, "contribution");
			}
			return Reply.ok("success");
		});

		// Points: the total, its grade and the grade's range; the history; the rules; the grades.
		server.rest("api/user/my_integral", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			int total = points(store, u);
			JsonObject d = new JsonObject();
			d.addProperty("integral", String.valueOf(total));
			for (JsonElement e : points.getAsJsonArray("levels")) {
				JsonObject level = e.getAsJsonObject();
				if (total >= level.get("exp").getAsInt() && total <= level.get("exp_max").getAsInt()) {
					d.addProperty("title", level.get("title").getAsString());
					d.addProperty("exp_start", level.get("exp").getAsString());
					d.addProperty("exp_end", level.get("exp_max").getAsString());
				}
			}
			String avatar = Store.str(u.profile, "avatar_url");
			d.addProperty("avatar_url", avatar == null ? "" : avatar);
			return Reply.ok(d);
		});
		server.rest("api/user/integral_list", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			List<JsonObject> history = new ArrayList<>();
			for (JsonObject h : store.list("integral")) {
				if (h.get("user_id").getAsInt() == u.id) {
					history.add(0, h);
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject h : Records.page(history, req.getInt("offset", 0), req.getInt("per_page", 10))) {
				JsonObject item = new JsonObject();
				item.add("level_title", h.get("level_title"));
				item.addProperty("score", h.get("score").getAsString());
				item.add("create_time", h.get("create_time"));
				list.add(item);
			}
			return Reply.ok(list);
		});
		server.rest("api/user/score_rule", req -> Reply.ok(points.get("rules")));
		server.rest("api/user/level_list", req -> Reply.ok(points.get("levels")));

		// The home page: the points it takes, and the application (once, with enough points).
		server.rest("api/user/first_home_score", req -> {
			JsonObject d = new JsonObject();
			d.add("score", points.get("home_score"));
			return Reply.ok(d);
		});
		server.rest("api/user/apply_home", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			for (JsonObject a : store.list("home_applications")) {
				if (a.get("user_id").getAsInt() == u.id) {
					return Reply.fail("9045", "您已提交申请，请等待审核");
				}
			}
			int need = points.get("home_score").getAsInt();
			if (points(store, u) < need) {
				return Reply.fail("9044", "积分不足，上首页需要" + need + "积分");
			}
			JsonObject a = new JsonObject();
			a.addProperty("user_id", u.id);
			a.addProperty("create_time", Records.now());
			store.list("home_applications").add(a);
			return Reply.ok("");
		});

		// Dietitian certification: name, certificate type and the photos file1..file3 (multipart).
		server.rest("api/user/apply_dietician", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			String name = req.get("name");
			if (name == null || name.trim().isEmpty()) {
				return Reply.fail("9004", "请填写你的真实姓名");
			}
			if (req.files.isEmpty()) {
				return Reply.fail("9004", "请上传证书");
			}
			JsonObject a = new JsonObject();
			a.addProperty("user_id", u.id);
			a.addProperty("name", name.trim());
			a.addProperty("cert_type", req.getInt("cert_type", 0));
			a.addProperty("photos", req.files.size());
			a.addProperty("create_time", Records.now());
			store.list("dietician_applications").add(a);
			return Reply.ok("");
		});

		// The medals the user has earned by points, comments or favourites.
		InformationApi.images(server, store.seed("achievements").getAsJsonArray(), "img_url");
		server.rest("api/achieve/index", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			Map<String, Integer> have = new HashMap<>();
			have.put("points", points(store, u));
			have.put("comments", count(store.list("comments"), u));
			have.put("favourites", count(store.list("favourites"), u));
			JsonArray list = new JsonArray();
			for (JsonElement e : store.seed("achievements").getAsJsonArray()) {
				JsonObject medal = e.getAsJsonObject();
				if (have.get(medal.get("kind").getAsString()) >= medal.get("min").getAsInt()) {
					JsonObject item = new JsonObject();
					item.add("title", medal.get("title"));
					item.add("img_url", medal.get("img_url"));
					list.add(item);
				}
			}
			return Reply.ok(list);
		});

		// Recommended apps, paged; each has a picture and a page of its own on this server.
		for (JsonElement e : store.seed("recommend_apps").getAsJsonArray()) {
			InformationApi.image(server, "static/img/app/" + e.getAsJsonObject().get("id") + ".png", 0x64B5F6);
		}
		server.rest("api/user/apply_recommend", req -> {
			List<JsonObject> apps = new ArrayList<>();
			for (JsonElement e : store.seed("recommend_apps").getAsJsonArray()) {
				apps.add(e.getAsJsonObject());
			}
			JsonArray list = new JsonArray();
			for (JsonObject app : Records.page(apps, req.getInt("offset", 0), req.getInt("per_page", 10))) {
				int id = app.get("id").getAsInt();
				JsonObject img = new JsonObject();
				img.addProperty("url", "/static/img/app/" + id + ".png");
				JsonObject item = new JsonObject();
				item.addProperty("app_url", server.url() + "api/user/recommend_page?id=" + id);
				item.add("img_url", img);
				item.add("over_time", app.get("over_time"));
				list.add(item);
			}
			return Reply.ok(list);
		});
		server.rest("api/user/recommend_page", req -> {
			for (JsonElement e : store.seed("recommend_apps").getAsJsonArray()) {
				JsonObject app = e.getAsJsonObject();
				if (app.get("id").getAsInt() == req.getInt("id", 0)) {
					String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>"
							+ app.get("name").getAsString() + "</h3><p>" + app.get("description").getAsString()
							+ "</p></body></html>";
					return Reply.file(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
				}
			}
			return Reply.fail("9050", "应用不存在");
		});

		// The push client id of the device, with the user logged in on it (0 for none).
		server.rest("api/user/get_clientid", req -> {
			String cid = req.get("cid");
			if (cid == null || cid.isEmpty()) {
				return Reply.fail("9001", "缺少cid");
			}
			store.list("clients").removeIf(c -> c.get("cid").getAsString().equals(cid));
			JsonObject c = new JsonObject();
			c.addProperty("cid", cid);
			c.addProperty("user_id", req.getInt("user_id", 0));
			c.addProperty("device_type", req.get("device_type"));
			store.list("clients").add(c);
			return Reply.ok("");
		});
	}

	/** The binding of a third-party account (open_type compared without case), or null. */
	static JsonObject binding(Store store, String type, String openId) {
		for (JsonObject b : store.list("open_binds")) {
			if (b.get("open_type").getAsString().equalsIgnoreCase(type)
					&& b.get("open_id").getAsString().equals(openId)) {
				return b;
			}
		}
		return null;
	}

	/** Binds the account to the user, replacing the user's earlier one of that type. */
	static void bind(Store store, Store.User u, String type, String openId, String name, String avatar) {
		String t = type.toLowerCase();
		store.list("open_binds").removeIf(b -> b.get("user_id").getAsInt() == u.id
				&& b.get("open_type").getAsString().equals(t));
		JsonObject b = new JsonObject();
		b.addProperty("user_id", u.id);
		b.addProperty("open_type", t);
		b.addProperty("open_id", openId);
		b.addProperty("open_user_name", name);
		b.addProperty("avatar_url", avatar);
		store.list("open_binds").add(b);
	}

	/** Adds the points of the rule key to the user's history ("login" once a day). */
	static void award(Store store, Store.User u, String key) {
		String now = Records.now();
		for (JsonObject h : store.list("integral")) {
			if (key.equals("login") && h.get("user_id").getAsInt() == u.id && key.equals(Store.str(h, "key"))
					&& h.get("create_time").getAsString().startsWith(now.substring(0, 10))) {
				return;
			}
		}
		for (JsonElement e : store.seed("points").getAsJsonObject().getAsJsonArray("rules")) {
			JsonObject rule = e.getAsJsonObject();
			if (rule.get("key").getAsString().equals(key)) {
				JsonObject h = new JsonObject();
				h.addProperty("user_id", u.id);
				h.addProperty("key", key);
				h.add("level_title", rule.get("title"));
				h.add("score", rule.get("score"));
				h.addProperty("create_time", now);
				store.list("integral").add(h);
			}
		}
	}

	static int points(Store store, Store.User u) {
		int total = 0;
		for (JsonObject h : store.list("integral")) {
			total += h.get("user_id").getAsInt() == u.id ? h.get("score").getAsInt() : 0;
		}
		return total;
	}

	private static int count(List<JsonObject> records, Store.User u) {
		int n = 0;
		for (JsonObject r : records) {
			n += r.get("user_id").getAsInt() == u.id ? 1 : 0;
		}
		return n;
	}
}
