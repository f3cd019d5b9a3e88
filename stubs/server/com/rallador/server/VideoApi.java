package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rallador.server.StubServer.Reply;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Video courses (data/videos.json): a course's videos with the caller's favourites (the list
 * "favourites" of api/comment/fav_add) and viewing (play logs, "video_logs"), the consultation
 * question types and questions asked ("video_questions"), the expanded courses with their pictures,
 * and the video files the player and downloader stand-ins fetch.
 */
final class VideoApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		JsonObject seed = store.seed("videos").getAsJsonObject();
		JsonArray videos = seed.getAsJsonArray("videos");
		JsonArray expandCategories = seed.getAsJsonArray("expand_categories");
		JsonArray expand = seed.getAsJsonArray("expand");
		JsonArray questionTypes = seed.getAsJsonArray("question_types");
		List<JsonObject> logs = store.list("video_logs");
		List<JsonObject> favourites = store.list("favourites");
		List<JsonObject> questions = store.list("video_questions");

		// The videos of a course (a group played as a whole, level 2) or of a chapter (level 3):
		// is_fav 1 when the caller keeps it, is_view 0 unseen, 1 seen, 2 seen to the end.
		server.rest("api/video/index", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			Store.User u = req.user();
			JsonArray list = new JsonArray();
			for (JsonElement e : videos) {
				JsonObject video = e.getAsJsonObject();
				if (Records.is(video, "category_id", req.get("id"))) {
					JsonObject row = Records.pick(video, "id", "video_id", "title", "lecturer", "time_long",
							"description", "distinct");
					boolean fav = false;
					for (JsonObject f : favourites) {
						fav |= Records.is(f, "user_id", u.id) && Records.is(f, "post_id", video.get("id"))
								&& (!f.has("thetype") || Records.is(f, "thetype", 2));
					}
					long seen = -1;
					for (JsonObject log : logs) {
						if (Records.is(log, "user_id", u.id) && Records.is(log, "vid", video.get("id"))) {
							seen = Math.max(seen, log.get("long_time").getAsLong());
						}
					}
					row.addProperty("is_fav", fav ? 1 : 0);
					row.addProperty("is_view", seen < 0 ? 0 : seen + 1000 >= video.get("time_long").getAsLong() ? 2 : 1);
					list.add(row);
				}
			}
			if (list.size() == 0) {
				return Reply.fail(Records.FAIL, "该课程暂无视频");
			}
			return Reply.ok(list, list.size());
		});
		// How far (long_time, ms) the caller watched the video vid.
		server.rest("api/video/add_video_log", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			if (Records.find(videos, "id", req.get("vid")) == null) {
				return Reply.fail(Records.FAIL, "视频不存在");
			}
			JsonObject log = new JsonObject();
			log.addProperty("user_id", req.user().id);
			log.addProperty("vid", req.getInt("vid", 0));
			log.addProperty("long_time", Math.max(0, req.getInt("long_time", 0)));
			log.addProperty("date_create_time", Records.now());
			logs.add(log);
			return Reply.ok("");
		});
		server.rest("api/video/question_type", req -> Reply.ok(questionTypes, questionTypes.size()));
		// A question about the courses (no token is sent: user_id names the asker).
		server.rest("api/video/add_question_do", req -> {
			Reply refused = Records.refused(Records.byUserId(store, req));
			if (refused != null) {
				return refused;
			}
			if (Records.find(questionTypes, "type_id", req.get("type_id")) == null) {
				return Reply.fail(Records.FAIL, "请选择问题类型");
			} else if (blank(req.get("mobile"))) {
				return Reply.fail(Records.FAIL, "填写手机号");
			} else if (blank(req.get("content"))) {
				return Reply.fail(Records.FAIL, "提问不能为空");
			}
			JsonObject question = new JsonObject();
			question.addProperty("id", store.nextId());
			for (String key : new String[] {"user_id", "user_name", "mobile", "content", "type_id"}) {
				question.addProperty(key, req.get(key));
			}
			question.addProperty("date_create_time", Records.now());
			questions.add(question);
			return Reply.ok(question);
		});

		server.rest("api/video/expand_category", req -> {
			Reply refused = req.refused();
			return refused != null ? refused : Reply.ok(expandCategories, expandCategories.size());
		});
		// A page of an expanded-course category's videos.
		server.rest("api/video/expand", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			if (Records.find(expandCategories, "id", req.get("id")) == null) {
				return Reply.fail(Records.FAIL, "分类不存在");
			}
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : expand) {
				if (Records.is(e.getAsJsonObject(), "category_id", req.get("id"))) {
					list.add(Records.pick(e.getAsJsonObject(), "title", "view_num", "image", "video_id"));
				}
			}
			return Reply.ok(Records.page(list, req), list.size());
		});

		// The videos' and expanded courses' pictures at their image paths, as the video platform's image host serves them.
		InformationApi.images(server, videos, "image");
		InformationApi.images(server, expand, "image");

		// The file of a video by its video_id: an MP4 file-type box padded to the video's size
		// (distinct) with a free box; the stand-ins only fetch and store it.
		server.rest("api/video/file", req -> {
			JsonObject video = Records.find(videos, "video_id", req.get("videoid"));
			if (video == null) {
				video = Records.find(expand, "video_id", req.get("videoid"));
			}
			if (video == null) {
				return Reply.notFound("video " + req.get("videoid"));
			}
			ByteBuffer file = ByteBuffer.allocate(video.get("distinct").getAsInt());
			file.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
					.put("isommp41".getBytes(StandardCharsets.US_ASCII));
			file.putInt(file.capacity() - 24).put("free".getBytes(StandardCharsets.US_ASCII));
			return Reply.file(file.array(), "video/mp4");
		});
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
