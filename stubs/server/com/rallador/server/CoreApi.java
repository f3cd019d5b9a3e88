package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The endpoints of the app's start: featured user, update check, food database update. */
final class CoreApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		// The seed users' pictures (a plain placeholder each).
		for (Store.User u : store.users) {
			String avatar = Store.str(u.profile, "avatar_url");
			if (avatar != null && avatar.startsWith("static/")) {
				InformationApi.image(server, avatar, 0x8BC34A);
			}
		}
		// The splash's featured user: the first user marked featured, or "" when there is none. The
		// avatar is an absolute URL.
		server.rest("api/user/get_home_user", req -> {
			for (Store.User u : store.users) {
				if (u.profile.has("featured") && u.profile.get("featured").getAsBoolean()) {
					String avatar = Store.str(u.profile, "avatar_url");
					JsonObject d = new JsonObject();
					d.addProperty("avatar_url", avatar == null || avatar.isEmpty() || avatar.startsWith("http")
							? avatar : server.url() + avatar);
					d.add("user_name", u.profile.get("user_name"));
					d.add("check_note", u.profile.get("check_note"));
					return StubServer.Reply.ok(d);
				}
			}
			return StubServer.Reply.ok("");
		});
		// The newest app version held in data/app_version.json.
		server.entrance("get_app_version", req -> StubServer.Reply.ok(store.seed("app_version")));
		// The app file at the download_url the version names: an empty zip archive (an APK is a zip);
		// the app only has the system's download manager fetch and store it.
		server.rest(Store.str(store.seed("app_version").getAsJsonObject(), "download_url"), req -> StubServer.Reply.file(
				new byte[] {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
				"application/vnd.android.package-archive"));
		// The food database changes newer than the version the app holds.
		server.entrance("update_lore_base", req -> {
			int have = req.getInt("version", 0);
			JsonObject updates = store.seed("food_updates").getAsJsonObject();
			JsonObject list = new JsonObject();
			for (String table : new String[] {"na_kl_food", "na_kl_food_nutrition"}) {
				JsonArray changes = new JsonArray();
				for (JsonElement e : updates.getAsJsonArray("changes")) {
					JsonObject c = e.getAsJsonObject();
					if (c.get("version").getAsInt() > have && table.equals(c.get("table").getAsString())) {
						JsonObject item = new JsonObject();
						item.add("type", c.get("type"));
						item.addProperty("data", c.get("data").toString());
						changes.add(item);
					}
				}
				list.add(table, changes);
			}
			JsonObject d = new JsonObject();
			d.addProperty("version", Math.max(have, updates.get("version").getAsInt()));
			d.add("list", list);
			return StubServer.Reply.ok(d);
		});
	}
}
