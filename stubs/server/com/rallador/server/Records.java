package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Helpers the area endpoints share: the refusal code, times, paging, the user a request names. */
final class Records {
	/** The code of a request the server refuses for its content (the callers show the message). */
	static final String FAIL = "1001";

	private Records() {
	}

	/** "2026-12-16 12:00:00", as date_create_time fields read. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static long seconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** The page of items the request's offset and per_page (default: all) ask for. */
	static JsonArray page(List<? extends JsonElement> items, StubServer.Req req) {
		JsonArray page = new JsonArray();
		for (JsonElement e : page(items, Math.max(0, req.getInt("offset", 0)), req.getInt("per_page", items.size()))) {
			page.add(e.deepCopy());
		}
		return page;
	}

	/** size items from offset (none for a negative offset or size). */
	static <T> List<T> page(List<T> items, int offset, int size) {
		int to = (int) Math.min(items.size(), (long) offset + size);
		return offset < 0 || offset >= to ? new ArrayList<T>() : items.subList(offset, to);
	}

	/** The user the request's user_id names, for the calls that send no login token. */
	static Store.User byUserId(Store store, StubServer.Req req) {
		return store.byId(req.getInt("user_id", 0));
	}

	/** The refusal for a user named by user_id who can't act (none such, or disabled), else null. */
	static StubServer.Reply refused(Store.User u) {
		if (u == null) {
			return StubServer.Reply.fail(FAIL, "用户不存在，请先登录");
		}
		return u.disabled ? StubServer.Reply.fail(Store.USER_DISABLE, "该账号已被禁用") : null;
	}

	/** Whether the record's field holds the value (numbers and strings alike). */
	static boolean is(JsonObject record, String key, Object value) {
		return value != null && String.valueOf(value).equals(Store.str(record, key));
	}

	/** The first object of the array whose field holds the value, or null. */
	static JsonObject find(JsonArray array, String key, Object value) {
		for (JsonElement e : array) {
			if (is(e.getAsJsonObject(), key, value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A copy of the named fields of the object (those it has). */
	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject to = new JsonObject();
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key).deepCopy());
			}
		}
		return to;
	}
}
