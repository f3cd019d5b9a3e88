package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;
import com.rallador.server.StubServer.Req;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Information tab: columns, article lists, banners, article pages, view counts, favourites (articles
 * and videos), comments, shares. Content from data/info_columns.json, info_posts.json,
 * info_comments.json; written records in the lists "favourites" {user_id, post_id, thetype,
 * create_time}, "comments" {post_id, user_id, content, create_time}, "post_views" {post_id,
 * user_id} and "shares" {user_id, column_id, create_time}.
 */
final class InformationApi implements Api {
	private static final int[] COLOURS = {0x8BC34A, 0x4FC3F7, 0xFFB74D, 0xE57373, 0xBA68C8};

	@Override
	public void register(StubServer server) {
		Store store = server.store;
		for (JsonElement e : store.seed("info_comments").getAsJsonArray()) {
			JsonObject c = e.getAsJsonObject();
			JsonObject comment = new JsonObject();
			comment.add("post_id", c.get("post_id"));
			comment.addProperty("user_id", store.byAccountOrPhone(c.get("account").getAsString()).id);
			comment.add("content", c.get("content"));
			comment.add("create_time", c.get("create_time"));
			store.list("comments").add(comment);
		}
		for (JsonElement e : store.seed("info_posts").getAsJsonArray()) {
			int id = e.getAsJsonObject().get("post_id").getAsInt();
			image(server, imagePath(id), COLOURS[id % COLOURS.length]);
		}
		// The picture a share takes when the article has none.
		image(server, "static/img/share_img.png", COLOURS[0]);

		server.entrance("get_column_list", req -> Reply.ok(store.seed("info_columns")));

		// A column's articles in seq order, Row a page; is_fav for the user when one is logged in.
		server.entrance("get_column_post_list", req -> {
			Store.User u = null;
			if (req.get("user_id") != null) {
				u = LoginApi.actor(req);
				Reply refused = Req.refusal(u);
				if (refused != null) {
					return refused;
				}
			}
			List<JsonObject> posts = posts(store, req.getInt("column_id", 0), false);
			int row = req.getInt("Row", 10);
			JsonArray list = new JsonArray();
			for (JsonObject p : Records.page(posts, (req.getInt("Page", 1) - 1) * row, row)) {
				list.add(item(server, p, u, true));
			}
			return Reply.ok(list);
		});

		// The column's banners: its articles marked banner in the seed.
		server.entrance("get_column_ad_list", req -> {
			Store.User u = store.byId(req.getInt("user_id", 0));
			JsonArray list = new JsonArray();
			for (JsonObject p : posts(store, req.getInt("column_id", 0), true)) {
				JsonObject item = item(server, p, u, true);
				JsonObject b = new JsonObject();
				b.add("id", item.get("post_id"));
				for (String key : new String[] {"column_id", "post_id", "post_name", "post_browse", "post_url_cn",
						"is_fav", "comment_number"}) {
					b.add(key, item.get(key));
				}
				b.add("post_browse_image", item.get("post_image"));
				list.add(b);
			}
			return Reply.ok(list);
		});

		// The article page: the seed's HTML under the title.
		server.rest("api/comment/get_information_html", req -> {
			JsonObject p = post(store, req.getInt("post_id", 0));
			if (p == null) {
				return Reply.fail("9050", "资讯不存在");
			}
			return Reply.ok("<html><head><meta charset=\"utf-8\"></head><body><h3>" + p.get("post_name").getAsString()
					+ "</h3>" + p.get("html").getAsString() + "</body></html>");
		});

		server.rest("api/comment/information_view_add", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			if (post(store, req.getInt("post_id", 0)) == null) {
				return Reply.fail("9050", "资讯不存在");
			}
			JsonObject view = new JsonObject();
			view.addProperty("post_id", req.getInt("post_id", 0));
			view.addProperty("user_id", u.id);
			store.list("post_views").add(view);
			return Reply.ok("");
		});

		// Favourites: thetype 1 articles (the default), 2 videos. Adding twice keeps one.
		server.rest("api/comment/fav_add", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			int postId = req.getInt("post_id", 0);
			int type = req.getInt("thetype", 1);
			if (type == 1 && post(store, postId) == null) {
				return Reply.fail("9050", "资讯不存在");
			}
			if (favourite(store, u.id, postId, type) == null) {
				JsonObject fav = new JsonObject();
				fav.addProperty("user_id", u.id);
				fav.addProperty("post_id", postId);
				fav.addProperty("thetype", type);
				fav.addProperty("create_time", Records.now());
				store.list("favourites").add(fav);
			}
			return Reply.ok("");
		});
		server.rest("api/comment/fav_cancel", req -> {
			Store.User u = LoginApi.actor(req);
			Reply refused = Req.refusal(u);
			if (refused != null) {
				return refused;
			}
			JsonObject fav = favourite(store, u.id, req.getInt("post_id", 0), req.getInt("thetype", 1));
			if (fav == null) {
				return Reply.fail("8005", "未收藏该内容");
			}
			store.list("favourites").remove(fav);
			return Reply.ok("");
		});

		// The user's favourite articles, newest first; post_image and post_url_cn are server paths.
		server.rest("api/comment/fav_list", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			List<JsonObject> favs = favourites(store, u.id, 1);
			JsonArray list = new JsonArray();
			for (JsonObject fav : Records.page(favs, req.getInt("offset", 0), req.getInt("per_page", 10))) {
				JsonObject p = post(store, fav.get("post_id").getAsInt());
				if (p != null) {
					list.add(item(server, p, u, false));
				}
			}
			return Reply.ok(list);
		});

		// The user's favourite videos, newest first, with the video's fields from data/videos.json.
		server.rest("api/comment/fav_list_new", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			int type = req.getInt("thetype", 2);
			List<JsonObject> favs = favourites(store, u.id, type);
			JsonArray list = new JsonArray();
			for (JsonObject fav : Records.page(favs, req.getInt("offset", 0), req.getInt("per_page", 10))) {
				int postId = fav.get("post_id").getAsInt();
				JsonObject video = find(store.seed("videos"), postId);
				JsonObject item = new JsonObject();
				item.addProperty("id", postId);
				item.addProperty("post_id", postId);
				item.addProperty("user_id", u.id);
				item.addProperty("thetype", type);
				item.add("collect_time", fav.get("create_time"));
				for (String key : new String[] {"title", "view_num", "image", "video_id", "tag"}) {
					item.addProperty(key, video != null && video.has(key) ? video.get(key).getAsString() : "");
				}
				list.add(item);
			}
			return Reply.ok(list);
		});

		// An article's comments, newest first, 10 from offset; count is the article's total.
		server.rest("api/comment/index", req -> {
			List<JsonObject> all = comments(store, req.getInt("post_id", 0));
			JsonArray list = new JsonArray();
			for (JsonObject c : Records.page(all, req.getInt("offset", 0), 10)) {
				Store.User author = store.byId(c.get("user_id").getAsInt());
				JsonObject item = new JsonObject();
				item.add("nickname", author.profile.get("user_name"));
				item.addProperty("account", author.account);
				item.add("create_time", c.get("create_time"));
				item.add("comment_content", c.get("content"));
				item.add("avatar_url", author.profile.get("avatar_url"));
				list.add(item);
			}
			return Reply.ok(list, all.size());
		});

		// A finished share of an article (ShowShared reports it with the article's column).
		server.rest("api/knowledge/share", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonObject share = new JsonObject();
			share.addProperty("user_id", u.id);
			share.addProperty("column_id", req.getInt("column_id", 0));
			share.addProperty("create_time", Records.now());
			store.list("shares").add(share);
			return Reply.ok("");
		});

		server.rest("api/comment/create_do", req -> {
			Store.User u = req.user();
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			String content = req.get("content");
			if (content == null || content.trim().isEmpty()) {
				return Reply.fail("9010", "评论内容不能为空");
			}
			if (post(store, req.getInt("post_id", 0)) == null) {
				return Reply.fail("9050", "资讯不存在");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("post_id", req.getInt("post_id", 0));
			comment.addProperty("user_id", u.id);
			comment.addProperty("content", content.trim());
			comment.addProperty("create_time", Records.now());
			store.list("comments").add(comment);
			PersonalApi.award(store, u, "comment");
			return Reply.ok("");
		});
	}

	/** The fields of bean Information for an article; post_image absolute, or a server path. */
	private static JsonObject item(StubServer server, JsonObject p, Store.User u, boolean absolute) {
		Store store = server.store;
		int id = p.get("post_id").getAsInt();
		int views = p.get("browse").getAsInt();
		for (JsonObject v : store.list("post_views")) {
			views += v.get("post_id").getAsInt() == id ? 1 : 0;
		}
		JsonObject item = new JsonObject();
		item.addProperty("post_id", id);
		item.add("column_id", p.get("column_id"));
		item.add("post_name", p.get("post_name"));
		item.addProperty("post_image", (absolute ? server.url() : "") + imagePath(id));
		item.addProperty("post_browse", views);
		item.add("post_tag", p.get("post_tag"));
		item.addProperty("post_url_cn", "api/comment/get_information_html?thetype=1&post_id=" + id);
		item.addProperty("post_url_en", "");
		item.add("seq", p.get("seq"));
		item.addProperty("is_fav", u != null && favourite(store, u.id, id, 1) != null ? 1 : 0);
		item.addProperty("comment_number", comments(store, id).size());
		return item;
	}

	private static String imagePath(int postId) {
		return "static/img/news/" + postId + ".png";
	}

	/** A column's articles in seq order, only the banners if asked. */
	private static List<JsonObject> posts(Store store, int columnId, boolean banners) {
		List<JsonObject> posts = new ArrayList<>();
		for (JsonElement e : store.seed("info_posts").getAsJsonArray()) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("column_id").getAsInt() == columnId && (!banners || p.has("banner"))) {
				posts.add(p);
			}
		}
		posts.sort((a, b) -> a.get("seq").getAsInt() - b.get("seq").getAsInt());
		return posts;
	}

	static JsonObject post(Store store, int postId) {
		for (JsonElement e : store.seed("info_posts").getAsJsonArray()) {
			if (e.getAsJsonObject().get("post_id").getAsInt() == postId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject favourite(Store store, int userId, int postId, int type) {
		for (JsonObject f : store.list("favourites")) {
			if (f.get("user_id").getAsInt() == userId && f.get("post_id").getAsInt() == postId
					&& f.get("thetype").getAsInt() == type) {
				return f;
			}
		}
		return null;
	}

	/** The user's favourites of a type, newest first. */
	static List<JsonObject> favourites(Store store, int userId, int type) {
		List<JsonObject> favs = new ArrayList<>();
		for (JsonObject f : store.list("favourites")) {
			if (f.get("user_id").getAsInt() == userId && f.get("thetype").getAsInt() == type) {
				favs.add(0, f);
			}
		}
		return favs;
	}

	/** An article's comments, newest (last written) first. */
	static List<JsonObject> comments(Store store, int postId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : store.list("comments")) {
			if (c.get("post_id").getAsInt() == postId) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** The object in the JSON tree that has a video_id and the given id, or null. */
	private static JsonObject find(JsonElement tree, int id) {
		Iterable<JsonElement> children;
		if (tree != null && tree.isJsonObject()) {
			JsonObject o = tree.getAsJsonObject();
			if (o.has("video_id") && o.has("id") && o.get("id").getAsString().equals(String.valueOf(id))) {
				return o;
			}
			children = o.asMap().values();
		} else if (tree != null && tree.isJsonArray()) {
			children = tree.getAsJsonArray();
		} else {
			return null;
		}
		for (JsonElement child : children) {
			JsonObject found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Serves a plain one-colour PNG at path (a placeholder picture). */
	static void image(StubServer server, String path, int rgb) {
		server.rest(path, req -> Reply.file(png(rgb, ""), "image/png"));
	}

	/**
	 * Serves each item's picture at the path under key (without a leading slash), in a colour of the
	 * path's own, so that the items' pictures differ.
	 */
	static void images(StubServer server, JsonArray items, String key) {
		for (JsonElement e : items) {
			String path = Store.str(e.getAsJsonObject(), key).replaceFirst("^/", "");
			image(server, path, Color.HSBtoRGB((path.hashCode() * 0x9E3779B9 >>> 8) / (float) (1 << 24), 0.45f, 0.9f));
		}
	}

	/** A 120x80 PNG of one colour with the text (if any) written across it in black. */
	static byte[] png(int rgb, String text) throws IOException {
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 32));
		g.drawString(text, 16, 52);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
