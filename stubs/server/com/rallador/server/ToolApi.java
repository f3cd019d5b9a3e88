package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallador.server.StubServer.Reply;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tools: a user's customers (list "customers"), their BMI records ("bmi_logs") and nutrition
 * analysis records ("nutrition_logs"), and the reference data of the analysis: nutrient intakes
 * by age (data/nutrient_refs.json) and energy used by activities (data/calorie_expend.json).
 * Only the customer list carries a login token; the other calls name their user by user_id.
 */
final class ToolApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		List<JsonObject> customers = store.list("customers");
		List<JsonObject> bmiLogs = store.list("bmi_logs");
		List<JsonObject> nutritionLogs = store.list("nutrition_logs");

		server.rest("api/user/index", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			List<JsonObject> mine = owned(customers, req.user());
			return Reply.ok(Records.page(mine, req), mine.size());
		});
		// Creates the customers of client_data, or updates those that name their server_id.
		server.rest("api/user/user_client", req -> {
			JsonArray clients;
			try {
				clients = JsonParser.parseString(req.get("client_data")).getAsJsonArray();
			} catch (RuntimeException e) {
				return Reply.fail(Records.FAIL, "客户数据格式错误");
			}
			for (JsonElement e : clients) {
				JsonObject client = e.getAsJsonObject();
				Store.User u = store.byId(client.has("user_id") ? client.get("user_id").getAsInt() : 0);
				Reply refused = Records.refused(u);
				if (refused != null) {
					return refused;
				}
				if (Store.str(client, "client_name") == null || Store.str(client, "client_name").isEmpty()) {
					return Reply.fail(Records.FAIL, "请填写客户姓名");
				}
				if (client.has("server_id") && owned(customers, u, Store.str(client, "server_id")) == null) {
					return Reply.fail(Records.FAIL, "客户不存在");
				}
			}
			JsonArray saved = new JsonArray();
			for (JsonElement e : clients) {
				JsonObject client = e.getAsJsonObject();
				Store.User u = store.byId(client.get("user_id").getAsInt());
				JsonObject record;
				if (client.has("server_id")) {
					record = owned(customers, u, Store.str(client, "server_id"));
					record.addProperty("update_time", Records.now());
				} else {
					record = new JsonObject();
					record.addProperty("id", store.nextId());
					record.addProperty("user_id", u.id);
					record.addProperty("date_create_time", Records.now());
					customers.add(record);
				}
				for (Map.Entry<String, JsonElement> field : client.entrySet()) {
					if (!field.getKey().matches("id|user_id|server_id|dbStatue")) {
						record.add(field.getKey(), field.getValue());
					}
				}
				saved.add(record);
			}
			return Reply.ok(saved, saved.size());
		});
		server.rest("api/user/del_client", req -> remove(store, customers, req, "客户不存在"));

		// A BMI result (client_result, a number) with the age, height and weight it came from.
		server.rest("api/user/bmi_add_do", req -> {
			Store.User u = Records.byUserId(store, req);
			Reply refused = Records.refused(u);
			if (refused != null) {
				return refused;
			}
			if (owned(customers, u, req.get("client_id")) == null) {
				return Reply.fail(Records.FAIL, "客户不存在");
			}
			if (number(req.get("client_result")) == null) {
				return Reply.fail(Records.FAIL, "BMI结果无效");
			}
			JsonObject log = new JsonObject();
			log.addProperty("id", store.nextId());
			log.addProperty("user_id", u.id);
			log.addProperty("client_id", req.getInt("client_id", 0));
			for (String key : new String[] {"age", "height", "body_weight"}) {
				Double value = number(req.get(key));
				log.addProperty(key, value == null ? 0 : Math.round(value));
			}
			log.addProperty("client_result", req.get("client_result").trim());
			log.addProperty("date_create_time", Records.today());
			bmiLogs.add(log);
			return Reply.ok(log);
		});
		// A customer's BMI records, oldest first (the chart's order).
		server.rest("api/user/bmi_list", req -> clientPage(store, bmiLogs, req, false));
		server.rest("api/user/del_bmi_log", req -> remove(store, bmiLogs, req, "记录不存在"));

		// The nutrient reference intakes, one row per age band or stage, with the seed's fields.
		JsonObject refs = store.seed("nutrient_refs").getAsJsonObject();
		JsonArray nutris = new JsonArray();
		for (JsonElement row : refs.getAsJsonArray("rows")) {
			JsonObject nutri = new JsonObject();
			nutri.addProperty("id", nutris.size() + 1);
			JsonArray fields = refs.getAsJsonArray("fields");
			for (int i = 0; i < fields.size(); i++) {
				nutri.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
			}
			nutris.add(nutri);
		}
		server.rest("api/options/index", req -> Reply.ok(nutris, nutris.size()));
		server.rest("api/options/get_calorie_expend", req -> {
			JsonArray activities = store.seed("calorie_expend").getAsJsonArray();
			return Reply.ok(activities, activities.size());
		});

		// An analysis for a customer: client_info and nourishment are JSON text, kept as sent.
		server.rest("api/knowledge/nutritional_results", req -> {
			Store.User u = Records.byUserId(store, req);
			Reply refused = Records.refused(u);
			if (refused != null) {
				return refused;
			}
			if (owned(customers, u, req.get("client_id")) == null) {
				return Reply.fail(Records.FAIL, "客户不存在");
			}
			JsonObject log = new JsonObject();
			log.addProperty("id", store.nextId());
			log.addProperty("user_id", u.id);
			log.addProperty("client_id", req.getInt("client_id", 0));
			for (String key : new String[] {"client_info", "nourishment", "calories"}) {
				log.addProperty(key, req.get(key) == null ? "" : req.get(key));
			}
			log.addProperty("date_create_time", Records.now());
			nutritionLogs.add(log);
			return Reply.ok(log);
		});
		// A customer's analyses, newest first.
		server.rest("api/knowledge/get_nutritional_list", req -> clientPage(store, nutritionLogs, req, true));
		server.rest("api/knowledge/del_nutritional_log", req -> remove(store, nutritionLogs, req, "记录不存在"));
	}

	/** The user's records, in the order written. */
	private static List<JsonObject> owned(List<JsonObject> records, Store.User u) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject r : records) {
			if (Records.is(r, "user_id", u.id)) {
				mine.add(r);
			}
		}
		return mine;
	}

	/** The user's record with this id, or null. */
	private static JsonObject owned(List<JsonObject> records, Store.User u, String id) {
		for (JsonObject r : owned(records, u)) {
			if (Records.is(r, "id", id)) {
				return r;
			}
		}
		return null;
	}

	/** Deletes the user's record named by id; notFound is the refusal when there is none. */
	private static Reply remove(Store store, List<JsonObject> records, StubServer.Req req, String notFound) {
		Store.User u = Records.byUserId(store, req);
		Reply refused = Records.refused(u);
		if (refused != null) {
			return refused;
		}
		JsonObject found = owned(records, u, req.get("id"));
		if (found == null) {
			return Reply.fail(Records.FAIL, notFound);
		}
		records.remove(found);
		return Reply.ok("");
	}

	/** A page of the user's records of the customer client_id, in the order written or newest first. */
	private static Reply clientPage(Store store, List<JsonObject> records, StubServer.Req req, boolean newestFirst) {
		Store.User u = Records.byUserId(store, req);
		Reply refused = Records.refused(u);
		if (refused != null) {
			return refused;
		}
		List<JsonObject> logs = new ArrayList<>();
		for (JsonObject log : owned(records, u)) {
			if (Records.is(log, "client_id", req.get("client_id"))) {
				logs.add(newestFirst ? 0 : logs.size(), log);
			}
		}
		return Reply.ok(Records.page(logs, req), logs.size());
	}

	private static Double number(String s) {
		try {
			return s == null ? null : Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
