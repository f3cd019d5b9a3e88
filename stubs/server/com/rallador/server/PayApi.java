package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Courses open for enrolment, exam places and orders (data/courses.json; orders in the list
 * "orders"). Every call is signed: key is the MD5 of the other parameters' values in key order
 * (login_token left out) followed by the app's signing secret, as the app's KeySortUtil makes it.
 * An order is paid (pay_status 1) only by api/goods/notify_url, which the app calls once WeChat
 * (a stand-in that answers unpaid unless a test sets it) has paid; else it stays unpaid until its
 * deadline passes. The seeded history is made hours_ago before the server starts.
 */
final class PayApi implements Api {
	/** The secret the app appends before hashing (pay.utils.KeySortUtil). */
	private static final String SECRET = "YOUR_SIGN_SECRET";
	/** How long a new order can be paid, in seconds. */
	private static final long PAY_WINDOW = 2 * 60 * 60;

	@Override
	public void register(StubServer server) {
		Store store = server.store;
		JsonObject courses = store.seed("courses").getAsJsonObject();
		JsonArray goods = courses.getAsJsonArray("goods");
		JsonArray areas = courses.getAsJsonArray("areas");
		List<JsonObject> orders = store.list("orders");
		InformationApi.images(server, goods, "img_url");
		for (JsonElement e : courses.getAsJsonArray("orders")) {
			JsonObject seed = e.getAsJsonObject();
			JsonObject order = order(store, store.byAccountOrPhone(Store.str(seed, "account")),
					Records.find(goods, "id", Store.str(seed, "goods_id")), Records.seconds() - seed.get("hours_ago").getAsLong() * 3600);
			for (String key : new String[] {"address_id", "username", "mobile", "nums", "price", "pay_status"}) {
				order.add(key, seed.get(key));
			}
			order.add("address", place(areas, Store.str(seed, "address_id")).get("area_name"));
			orders.add(order);
		}

		// A page of the courses: id, name, picture.
		server.rest("api/goods/index", req -> {
			Reply refused = refused(req);
			if (refused != null) {
				return refused;
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : goods) {
				list.add(Records.pick(e.getAsJsonObject(), "id", "name", "img_url"));
			}
			return Reply.ok(Records.page(list, req), list.size());
		});
		server.rest("api/goods/detail", req -> {
			Reply refused = refused(req);
			if (refused != null) {
				return refused;
			}
			JsonObject course = Records.find(goods, "id", req.get("id"));
			return course == null ? Reply.fail(Records.FAIL, "课程不存在") : Reply.ok(course);
		});
		// The regions, each with its exam places (info) and their group rebates.
		server.rest("api/goods/get_area", req -> {
			Reply refused = refused(req);
			return refused != null ? refused : Reply.ok(areas, areas.size());
		});
		// Places an order for nums people at the place address_id, for the total price the app shows.
		server.rest("api/goods/buy", req -> {
			Reply refused = refused(req);
			if (refused != null) {
				return refused;
			}
			JsonObject course = Records.find(goods, "id", req.get("id"));
			JsonObject place = place(areas, req.get("address_id"));
			if (course == null) {
				return Reply.fail(Records.FAIL, "课程不存在");
			} else if (place == null) {
				return Reply.fail(Records.FAIL, "请选择考试地点");
			} else if (blank(req.get("username")) || blank(req.get("mobile"))) {
				return Reply.fail(Records.FAIL, "请填写姓名和手机号");
			} else if (req.getInt("nums", 0) <= 0) {
				return Reply.fail(Records.FAIL, "人数不能为0");
			}
			JsonObject order = order(store, req.user(), course, Records.seconds());
			order.add("address", place.get("area_name"));
			for (String key : new String[] {"address_id", "username", "mobile", "nums", "price"}) {
				order.addProperty(key, req.get(key));
			}
			order.addProperty("pay_status", 0);
			orders.add(order);
			return Reply.ok(Records.pick(order, "out_trade_no", "order_id"));
		});
		// The caller's orders, newest first.
		server.rest("api/goods/order_list", req -> {
			Reply refused = refused(req);
			if (refused != null) {
				return refused;
			}
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject order : orders) {
				if (Records.is(order, "user_id", req.user().id)) {
					mine.add(0, order);
				}
			}
			return Reply.ok(Records.page(mine, req), mine.size());
		});
		// The WeChat pay parameters of the caller's unpaid order still in its pay window; notify_url
		// marks that order paid.
		for (String path : new String[] {"api/goods/order_pay", "api/goods/notify_url"}) {
			server.rest(path, req -> {
				Reply refused = refused(req);
				if (refused != null) {
					return refused;
				}
				JsonObject order = null;
				for (JsonObject o : orders) {
					if (Records.is(o, "order_id", req.get("order_id")) && Records.is(o, "user_id", req.user().id)) {
						order = o;
					}
				}
				if (order == null) {
					return Reply.fail(Records.FAIL, "订单不存在");
				} else if (order.get("pay_status").getAsInt() == 1) {
					return Reply.fail(Records.FAIL, "订单已支付");
				} else if (order.get("endtime").getAsLong() <= Records.seconds()) {
					return Reply.fail(Records.FAIL, "订单已超时");
				} else if (path.endsWith("notify_url")) {
					order.addProperty("pay_status", 1);
					return Reply.ok(Records.pick(order, "out_trade_no", "order_id"));
				}
				TreeMap<String, String> pay = new TreeMap<>();
				pay.put("appid", "YOUR_WX_APP_ID");
				pay.put("partnerid", "YOUR_WX_PARTNER_ID");
				pay.put("prepayid", "wx" + Store.str(order, "out_trade_no"));
				pay.put("package", "Sign=WXPay");
				pay.put("noncestr", md5(Store.str(order, "out_trade_no") + Records.seconds()).substring(0, 16));
				pay.put("timestamp", String.valueOf(Records.seconds()));
				pay.put("sign", md5(String.join("", pay.values()) + SECRET).toUpperCase());
				JsonObject wxpay = new JsonObject();
				pay.forEach(wxpay::addProperty);
				JsonObject data = new JsonObject();
				data.add("wxpay", wxpay);
				return Reply.ok(data);
			});
		}
	}

	/** A new unpaid order of the user for the course, made at the given time (seconds). */
	private static JsonObject order(Store store, Store.User u, JsonObject course, long time) {
		int id = store.nextId();
		JsonObject order = new JsonObject();
		order.addProperty("order_id", String.valueOf(id));
		order.addProperty("out_trade_no", String.format("%d%06d", time, id));
		order.addProperty("user_id", u.id);
		order.add("goods_id", course.get("id"));
		order.add("name", course.get("name"));
		order.addProperty("log_time", time);
		order.addProperty("endtime", time + PAY_WINDOW);
		return order;
	}

	/** The exam place (a region's info entry) with this id, or null. */
	private static JsonObject place(JsonArray areas, String id) {
		for (JsonElement region : areas) {
			JsonObject place = Records.find(region.getAsJsonObject().getAsJsonArray("info"), "id", id);
			if (place != null) {
				return place;
			}
		}
		return null;
	}

	/** The token's refusal, else the refusal of a missing or wrong signature, else null. */
	private static Reply refused(StubServer.Req req) {
		Reply refused = req.refused();
		if (refused != null) {
			return refused;
		}
		TreeMap<String, String> signed = new TreeMap<>(req.params);
		signed.remove("key");
		signed.remove("login_token");
		String key = req.get("key");
		if (key == null || !key.equalsIgnoreCase(md5((String.join("", signed.values()) + SECRET).trim()))) {
			return Reply.fail(Records.FAIL, "签名错误");
		}
		return null;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
