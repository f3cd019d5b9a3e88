package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Knowledge base: column lists and pages (data/knowledge.json), standards, search over the items,
 * standards and foods (data/foods.json, the tree of the app's food.db), praise, contributors and
 * the contributors' leaderboard. Contributions are the records of the list "contributions"
 * (written by api/contribution/create_do: user_id, type, column_id, recommend_content,
 * propose_content, create_time; seeded from data/contributions.json, which adds is_check).
 */
final class KnowledgeApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		JsonObject knowledge = store.seed("knowledge").getAsJsonObject();
		JsonArray columns = knowledge.getAsJsonArray("columns");
		JsonArray items = knowledge.getAsJsonArray("items");
		JsonArray standards = knowledge.getAsJsonArray("standards");
		List<JsonObject> contributions = store.list("contributions");
		for (JsonElement e : store.seed("contributions").getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("id", store.nextId());
			c.addProperty("user_id", store.byAccountOrPhone(Store.str(c, "account")).id);
			c.remove("account");
			contributions.add(c);
		}

		// The static pages the knowledge screens load into their WebViews (the pagoda, the body
		// index, the pages of the items' url), by path.
		for (Map.Entry<String, JsonElement> page : knowledge.getAsJsonObject("pages").entrySet()) {
			byte[] html = ("<html><head><meta charset=\"utf-8\"></head><body>" + page.getValue().getAsString()
					+ "</body></html>").getBytes(StandardCharsets.UTF_8);
			server.rest(page.getKey(), req -> Reply.file(html, "text/html; charset=utf-8"));
		}
		// A column's items (id, pid, title, url), or the column's own page where it has one.
		server.rest("api/knowledge/know_food_list", req -> {
			JsonObject column = Records.find(columns, "id", req.get("columns_id"));
			if (column == null) {
				return Reply.fail(Records.FAIL, "栏目不存在");
			}
			if (column.has("page")) {
				return Reply.ok(column.get("page"));
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : items) {
				if (Records.is(e.getAsJsonObject(), "pid", column.get("id"))) {
					JsonObject item = new JsonObject();
					for (String key : new String[] {"id", "pid", "title", "url"}) {
						item.addProperty(key, e.getAsJsonObject().get(key).getAsString());
					}
					list.add(item);
				}
			}
			return Reply.ok(list, list.size());
		});
		// An item's content: an HTML page, or for a disease the names its page lists.
		server.rest("api/knowledge/get_default_html", req -> {
			JsonObject item = Records.find(items, "id", req.get("id"));
			if (item == null || !item.has("content") || !Records.is(item, "pid", req.get("pid"))) {
				return Reply.fail(Records.FAIL, "内容不存在");
			}
			return Reply.ok(item.get("content"));
		});
		server.rest("api/knowledge/get_standard_big_list", req -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : standards) {
				list.add(Records.pick(e.getAsJsonObject(), "id", "title"));
			}
			return Reply.ok(list, list.size());
		});
		server.rest("api/knowledge/get_standard_small_list", req -> {
			JsonObject group = Records.find(standards, "id", req.get("id"));
			if (group == null) {
				return Reply.fail(Records.FAIL, "标准分类不存在");
			}
			JsonArray list = new JsonArray();
			for (JsonElement e : group.getAsJsonArray("children")) {
				list.add(Records.pick(e.getAsJsonObject(), "id", "title"));
			}
			return Reply.ok(list, list.size());
		});
		server.rest("api/knowledge/get_standard_details", req -> {
			for (JsonElement group : standards) {
				JsonObject standard = Records.find(group.getAsJsonObject().getAsJsonArray("children"), "id", req.get("id"));
				if (standard != null) {
					return Reply.ok(standard.get("content"));
				}
			}
			return Reply.fail(Records.FAIL, "标准不存在");
		});
		// Titles holding the keywords: knowledge items (type 0, pid its column), standards (type 1,
		// pid 0 for a group, else the group's id), foods that the app can open (type 0, pid the
		// food's parent: the top groups and the foods themselves).
		JsonArray foods = store.seed("foods").getAsJsonArray();
		server.rest("api/knowledge/search", req -> {
			String keywords = req.get("keywords") == null ? "" : req.get("keywords").trim();
			if (keywords.isEmpty()) {
				return Reply.fail(Records.FAIL, "请输入搜索内容");
			}
			List<JsonObject> found = new ArrayList<>();
			for (JsonElement e : items) {
				addIfFound(found, e.getAsJsonObject(), keywords, 0, Store.str(e.getAsJsonObject(), "pid"));
			}
			for (JsonElement group : standards) {
				addIfFound(found, group.getAsJsonObject(), keywords, 1, "0");
				for (JsonElement e : group.getAsJsonObject().getAsJsonArray("children")) {
					addIfFound(found, e.getAsJsonObject(), keywords, 1, Store.str(group.getAsJsonObject(), "id"));
				}
			}
			for (JsonElement e : foods) {
				JsonObject food = e.getAsJsonObject();
				if (Records.is(food, "pid", 0) || Records.is(food, "is_leaf", 1)) {
					addIfFound(found, food, keywords, 0, Store.str(food, "pid"));
				}
			}
			return Reply.ok(Records.page(found, req), found.size());
		});

		// Praise of an item (id; none for a whole page) within a knowledge column, once per user.
		List<JsonObject> commends = store.list("commends");
		server.rest("api/knowledge/commend_do", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			if (praised(commends, req.user(), req) != null) {
				return Reply.fail(Records.FAIL, "您已经赞过了");
			}
			JsonObject commend = new JsonObject();
			commend.addProperty("user_id", req.user().id);
			commend.addProperty("column_id", req.get("column_id"));
			commend.addProperty("id", req.get("id"));
			commend.addProperty("date_create_time", Records.now());
			commends.add(commend);
			return Reply.ok(isCommend(1));
		});
		// Whether the user praised the item; a guest (user_id 0, no token) has praised nothing.
		server.rest("api/knowledge/get_is_commend", req -> {
			if (req.user() == null && req.getInt("user_id", 0) == 0) {
				return Reply.ok(isCommend(0));
			}
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			return Reply.ok(isCommend(praised(commends, req.user(), req) != null ? 1 : 0));
		});

		// The users who contributed to this item (details_data) and to its column (column_data).
		server.rest("api/contribution/food_details_user", req -> {
			String column = req.get("column_id");
			String content = req.get("recommend_content");
			JsonObject data = new JsonObject();
			data.add("details_data", contributors(store, contributions,
					c -> Records.is(c, "column_id", column) && Records.is(c, "recommend_content", content)));
			data.add("column_data", contributors(store, contributions, c -> Records.is(c, "column_id", column)));
			return Reply.ok(data);
		});
		// The leaderboard: users ranked by adopted contributions (is_check 1), then by all of
		// theirs; user_info is the caller's own line (order_name 0 when not ranked).
		server.rest("api/contribution/index", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			Map<Integer, int[]> tally = new LinkedHashMap<>();
			for (JsonObject c : contributions) {
				int[] t = tally.computeIfAbsent(c.get("user_id").getAsInt(), k -> new int[2]);
				t[Records.is(c, "is_check", 1) ? 0 : 1]++;
			}
			List<Integer> ranked = new ArrayList<>(tally.keySet());
			ranked.sort((a, b) -> tally.get(a)[0] != tally.get(b)[0] ? tally.get(b)[0] - tally.get(a)[0]
					: tally.get(a)[1] != tally.get(b)[1] ? tally.get(b)[1] - tally.get(a)[1] : a - b);
			List<JsonObject> rows = new ArrayList<>();
			for (int i = 0; i < ranked.size(); i++) {
				Store.User u = store.byId(ranked.get(i));
				JsonObject row = new JsonObject();
				row.addProperty("user_id", String.valueOf(u.id));
				row.addProperty("user_name", nickname(u));
				row.addProperty("avatar_url", Store.str(u.profile, "avatar_url"));
				row.addProperty("wealth", String.valueOf(tally.get(u.id)[0]));
				row.addProperty("wealth_no", String.valueOf(tally.get(u.id)[1]));
				row.addProperty("order_name", String.valueOf(i + 1));
				rows.add(row);
			}
			Store.User me = req.user();
			int[] mine = tally.getOrDefault(me.id, new int[2]);
			JsonObject info = new JsonObject();
			info.addProperty("account", me.account);
			info.addProperty("nickname", Store.str(me.profile, "user_name"));
			info.addProperty("avatar_url", Store.str(me.profile, "avatar_url"));
			info.addProperty("order_name", String.valueOf(ranked.indexOf(me.id) + 1));
			info.addProperty("wealth", String.valueOf(mine[0]));
			info.addProperty("wealth_no", String.valueOf(mine[1]));
			return Reply.ok(Records.page(rows, req), rows.size()).with("user_info", info);
		});
		// The contributions of user_id (the caller's own or another's), newest first; is_check 0
		// (not adopted) until reviewed.
		server.rest("api/contribution/my_contribution", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : contributions) {
				if (Records.is(c, "user_id", req.getInt("user_id", 0))) {
					JsonObject row = Records.pick(c, "id", "propose_content", "recommend_content");
					row.addProperty("date_create_time", Store.str(c, "create_time"));
					row.addProperty("is_check", c.has("is_check") ? Store.str(c, "is_check") : "0");
					row.addProperty("contribution_type", Store.str(c, "type"));
					row.addProperty("nutritionist_id", Store.str(c, "user_id"));
					rows.add(0, row);
				}
			}
			return Reply.ok(Records.page(rows, req), rows.size());
		});
	}

	private static void addIfFound(List<JsonObject> found, JsonObject o, String keywords, int type, String pid) {
		if (Store.str(o, "title").contains(keywords)) {
			JsonObject result = new JsonObject();
			result.addProperty("type", type);
			result.addProperty("pid", pid);
			result.add("id", o.get("id"));
			result.add("title", o.get("title"));
			result.addProperty("url", o.has("url") ? Store.str(o, "url") : "");
			found.add(result);
		}
	}

	private static JsonObject praised(List<JsonObject> commends, Store.User u, StubServer.Req req) {
		for (JsonObject c : commends) {
			if (Records.is(c, "user_id", u.id) && Records.is(c, "column_id", req.get("column_id"))
					&& Objects.equals(Store.str(c, "id"), req.get("id"))) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject isCommend(int value) {
		JsonObject o = new JsonObject();
		o.addProperty("is_commend", value);
		return o;
	}

	/** One line per contributing user, from the contributions the predicate takes (refused left out). */
	private static JsonArray contributors(Store store, List<JsonObject> contributions, Predicate<JsonObject> which) {
		Map<Integer, JsonObject> byUser = new LinkedHashMap<>();
		for (JsonObject c : contributions) {
			int userId = c.get("user_id").getAsInt();
			if (which.test(c) && !Records.is(c, "is_check", 2) && !byUser.containsKey(userId)) {
				Store.User u = store.byId(userId);
				JsonObject line = Records.pick(c, "id", "recommend_content", "is_check", "column_id");
				line.addProperty("nutritionist_id", String.valueOf(userId));
				line.addProperty("nickname", nickname(u));
				line.addProperty("avatar_url", Store.str(u.profile, "avatar_url"));
				byUser.put(userId, line);
			}
		}
		JsonArray list = new JsonArray();
		byUser.values().forEach(list::add);
		return list;
	}

	private static String nickname(Store.User u) {
		String name = Store.str(u.profile, "user_name");
		return name == null || name.isEmpty() ? u.account : name;
	}
}
