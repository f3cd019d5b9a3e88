package com.rallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.rallador.server.StubServer.Reply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Exams and the category tree of exams (thetype 1) and video courses (thetype 2), from
 * data/categories.json: category, group, chapter. A chapter with questions (data/exam_questions.json)
 * is a practice (status 1) or a timed exam (status 2). Taking one makes a paper (list
 * "exam_papers": exam_id, one log_id per question); each upload of answers is an attempt
 * ("exam_attempts"), scored here against the paper, and may earn the achievements of
 * data/exam_achievements.json ("exam_achievements" keeps who earned which).
 */
final class ExamApi implements Api {
	@Override
	public void register(StubServer server) {
		Store store = server.store;
		JsonArray categories = store.seed("categories").getAsJsonArray();
		JsonArray questions = store.seed("exam_questions").getAsJsonArray();
		JsonArray medals = store.seed("exam_achievements").getAsJsonArray();
		JsonArray videos = store.seed("videos").getAsJsonObject().getAsJsonArray("videos");
		List<JsonObject> papers = store.list("exam_papers");
		List<JsonObject> attempts = store.list("exam_attempts");
		List<JsonObject> earned = store.list("exam_achievements");
		InformationApi.images(server, medals, "img_url");
		Map<String, JsonObject> chapters = new HashMap<>();
		for (JsonElement category : categories) {
			for (JsonElement group : children(category)) {
				for (JsonElement chapter : children(group)) {
					chapter.getAsJsonObject().add("parent_id", group.getAsJsonObject().get("id"));
					chapters.put(Store.str(chapter.getAsJsonObject(), "id"), chapter.getAsJsonObject());
				}
			}
		}

		// The top categories of a kind: thetype 2 video courses, else exams.
		server.rest("api/category/index", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonArray list = new JsonArray();
			for (JsonElement category : categories) {
				if (Records.is(category.getAsJsonObject(), "thetype", thetype(req))) {
					list.add(Records.pick(category.getAsJsonObject(), "id", "title"));
				}
			}
			return Reply.ok(list, list.size());
		});
		// A category of the kind asked for: its groups with their chapters, each chapter with the caller's progress: the
		// latest paper (exam_id, 0 before the first), the answers of its latest attempt (ansnum)
		// and the best rate; video courses also count their videos.
		server.rest("api/category/category_two", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonObject category = Records.find(categories, "id", req.get("id"));
			if (category == null || !Records.is(category, "thetype", thetype(req))) {
				return Reply.fail(Records.FAIL, "分类不存在");
			}
			JsonArray groups = new JsonArray();
			for (JsonElement e : children(category)) {
				JsonObject group = e.getAsJsonObject();
				JsonArray threeList = new JsonArray();
				int videoNum = count(videos, group);
				for (JsonElement c : children(group)) {
					JsonObject chapter = c.getAsJsonObject();
					JsonObject paper = latest(papers, req.user(), "category_id", chapter.get("id"));
					JsonObject attempt = paper == null ? null : latest(attempts, req.user(), "exam_id", paper.get("exam_id"));
					int rate = 0;
					for (JsonObject a : attempts) {
						if (Records.is(a, "user_id", req.user().id) && Records.is(a, "category_id", chapter.get("id"))) {
							rate = Math.max(rate, a.get("rate").getAsInt());
						}
					}
					JsonObject three = Records.pick(chapter, "id", "title", "parent_id");
					three.addProperty("level", 3);
					three.addProperty("sort", threeList.size() + 1);
					three.addProperty("createtime", 0);
					three.addProperty("subjectnum", chapter.has("questions") ? chapter.getAsJsonArray("questions").size() : 0);
					three.addProperty("ansnum", attempt == null ? 0 : attempt.get("ansnum").getAsInt());
					three.addProperty("rate", rate);
					three.addProperty("exam_id", paper == null ? 0 : paper.get("exam_id").getAsInt());
					three.addProperty("video_num", String.valueOf(count(videos, chapter)));
					videoNum += count(videos, chapter);
					threeList.add(three);
				}
				JsonObject two = Records.pick(group, "id", "title");
				two.add("thetype", group.has("thetype") ? group.get("thetype") : category.get("thetype"));
				two.add("status", group.has("status") ? group.get("status") : new JsonPrimitive(2));
				two.addProperty("video_num", String.valueOf(videoNum));
				two.add("three_list", threeList);
				groups.add(two);
			}
			return Reply.ok(groups, groups.size());
		});

		// A new paper of the chapter's questions for the user (no token is sent: user_id names
		// them); the progress fields stand beside data.
		server.rest("api/exam/index", req -> {
			Store.User u = Records.byUserId(store, req);
			Reply refused = Records.refused(u);
			if (refused != null) {
				return refused;
			}
			JsonObject chapter = chapters.get(req.get("id"));
			if (chapter == null || !chapter.has("questions")) {
				return Reply.fail(Records.FAIL, "该章节暂无试题");
			}
			JsonObject paper = new JsonObject();
			paper.addProperty("exam_id", store.nextId());
			paper.addProperty("user_id", u.id);
			paper.add("category_id", chapter.get("id"));
			paper.add("status", chapter.get("status"));
			paper.add("title", chapter.get("title"));
			paper.addProperty("time", chapter.has("time") ? chapter.get("time").getAsInt() : 0);
			paper.add("score", chapter.get("score"));
			JsonArray logs = new JsonArray();
			JsonArray data = new JsonArray();
			for (JsonElement id : chapter.getAsJsonArray("questions")) {
				JsonObject log = new JsonObject();
				log.addProperty("log_id", store.nextId());
				log.add("question_id", id);
				logs.add(log);
				data.add(question(questions, paper, log));
			}
			paper.add("logs", logs);
			papers.add(paper);
			Reply reply = Reply.ok(data, data.size());
			JsonObject progress = progress(paper, null);
			for (String key : progress.keySet()) {
				reply.with(key, progress.get(key));
			}
			return reply;
		});
		// An attempt at a paper (exam_data: the progress fields and data, the answers by log_id),
		// scored against the paper; data holds the achievements it earned (none: {}).
		server.rest("api/exam/exam_answer", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonObject sent;
			try {
				sent = JsonParser.parseString(req.get("exam_data")).getAsJsonObject();
			} catch (RuntimeException e) {
				return Reply.fail(Records.FAIL, "答题数据格式错误");
			}
			JsonObject paper = latest(papers, req.user(), "exam_id", sent.get("exam_id"));
			if (paper == null) {
				return Reply.fail(Records.FAIL, "试卷不存在");
			}
			JsonObject attempt = new JsonObject();
			attempt.addProperty("id", store.nextId());
			attempt.add("exam_id", paper.get("exam_id"));
			attempt.addProperty("user_id", req.user().id);
			attempt.add("category_id", paper.get("category_id"));
			attempt.addProperty("answer_time", sent.has("answer_time") ? sent.get("answer_time").getAsInt() : 0);
			attempt.addProperty("createtime", Records.seconds());
			JsonArray answers = new JsonArray();
			int answered = 0, right = 0, score = 0;
			for (JsonElement e : paper.getAsJsonArray("logs")) {
				JsonObject log = e.getAsJsonObject();
				JsonObject given = sent.has("data") ? Records.find(sent.getAsJsonArray("data"), "log_id", log.get("log_id")) : null;
				String userAnswer = given == null || Store.str(given, "user_answer") == null ? "" : Store.str(given, "user_answer").trim();
				boolean isRight = userAnswer.equals(Store.str(Records.find(questions, "id", log.get("question_id")), "answer"));
				answered += userAnswer.isEmpty() ? 0 : 1;
				right += isRight ? 1 : 0;
				score += isRight ? paper.get("score").getAsInt() : 0;
				JsonObject answer = new JsonObject();
				answer.add("log_id", log.get("log_id"));
				answer.addProperty("user_answer", userAnswer);
				answer.addProperty("is_right", isRight ? 2 : 1);
				answers.add(answer);
			}
			int total = answers.size();
			attempt.addProperty("ansnum", answered);
			attempt.addProperty("rightnum", right);
			// A practice's points count ten times, as the app shows them.
			attempt.addProperty("score", paper.get("status").getAsInt() == 1 ? score * 10 : score);
			attempt.addProperty("rate", total == 0 ? 0 : right * 100 / total);
			attempt.add("answers", answers);
			attempts.add(attempt);

			int allAnswered = 0, allScore = 0;
			for (JsonObject a : attempts) {
				if (Records.is(a, "user_id", req.user().id)) {
					allAnswered += a.get("ansnum").getAsInt();
					allScore += a.get("score").getAsInt();
				}
			}
			JsonObject data = new JsonObject();
			for (JsonElement e : medals) {
				JsonObject medal = e.getAsJsonObject();
				String kind = Store.str(medal, "kind");
				int value = kind.equals("answer_num") ? allAnswered
						: kind.equals("answer_score") ? allScore : attempt.get("rate").getAsInt();
				if (value >= medal.get("min").getAsInt() && !hasEarned(earned, req.user(), medal)) {
					JsonObject record = Records.pick(medal, "kind", "min");
					record.addProperty("user_id", req.user().id);
					earned.add(record);
					data.add(kind, Records.pick(medal, "content", "short_title", "img_url"));
				}
			}
			return Reply.ok(data);
		});
		// The caller's attempts, newest first.
		server.rest("api/achieve/history", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject a : attempts) {
				if (Records.is(a, "user_id", req.user().id)) {
					JsonObject row = new JsonObject();
					row.addProperty("id", Store.str(a, "id"));
					row.addProperty("user_id", Store.str(a, "user_id"));
					row.add("rate", a.get("rate"));
					row.addProperty("category_id", Store.str(a, "category_id"));
					row.add("exam_id", a.get("exam_id"));
					row.add("createtime", a.get("createtime"));
					row.add("cate_title", chapters.get(Store.str(a, "category_id")).get("title"));
					rows.add(0, row);
				}
			}
			return Reply.ok(Records.page(rows, req), rows.size());
		});
		// The latest attempt at a paper: its questions with the answers given (exam_log) and its
		// progress (answer).
		server.rest("api/achieve/exam_history", req -> {
			Reply refused = req.refused();
			if (refused != null) {
				return refused;
			}
			JsonObject attempt = latest(attempts, req.user(), "exam_id", req.get("exam_id"));
			if (attempt == null) {
				return Reply.fail(Records.FAIL, "没有该试卷的答题记录");
			}
			JsonObject paper = latest(papers, req.user(), "exam_id", attempt.get("exam_id"));
			JsonArray log = new JsonArray();
			for (JsonElement e : paper.getAsJsonArray("logs")) {
				JsonObject q = question(questions, paper, e.getAsJsonObject());
				JsonObject answer = Records.find(attempt.getAsJsonArray("answers"), "log_id", q.get("log_id"));
				q.add("user_answer", answer.get("user_answer"));
				q.add("is_right", answer.get("is_right"));
				log.add(q);
			}
			JsonObject data = new JsonObject();
			data.add("exam_log", log);
			data.add("answer", progress(paper, attempt));
			return Reply.ok(data);
		});
	}

	/** The kind of category asked for: 2 video courses, else exams (1). */
	private static String thetype(StubServer.Req req) {
		return req.get("thetype") == null ? "1" : req.get("thetype");
	}

	private static JsonArray children(JsonElement node) {
		JsonObject o = node.getAsJsonObject();
		return o.has("children") ? o.getAsJsonArray("children") : new JsonArray();
	}

	/** The number of videos a group or chapter holds itself. */
	private static int count(JsonArray videos, JsonObject node) {
		int n = 0;
		for (JsonElement v : videos) {
			n += Records.is(v.getAsJsonObject(), "category_id", node.get("id")) ? 1 : 0;
		}
		return n;
	}

	/** The user's last record whose field holds the value, or null. */
	private static JsonObject latest(List<JsonObject> records, Store.User u, String key, JsonElement value) {
		return latest(records, u, key, value == null ? null : value.getAsString());
	}

	private static JsonObject latest(List<JsonObject> records, Store.User u, String key, String value) {
		JsonObject last = null;
		for (JsonObject r : records) {
			if (Records.is(r, "user_id", u.id) && Records.is(r, key, value)) {
				last = r;
			}
		}
		return last;
	}

	/** A question of the paper as the app reads it (unanswered). */
	private static JsonObject question(JsonArray questions, JsonObject paper, JsonObject log) {
		JsonObject q = Records.pick(Records.find(questions, "id", log.get("question_id")),
				"title", "a", "b", "c", "d", "e", "f", "g", "answer", "thetype", "content");
		q.add("exam_id", paper.get("exam_id"));
		q.add("log_id", log.get("log_id"));
		q.add("subject_score", paper.get("score"));
		q.addProperty("user_answer", "");
		q.addProperty("is_right", 0);
		return q;
	}

	/** The progress fields of a paper, before any attempt or after the given one. */
	private static JsonObject progress(JsonObject paper, JsonObject attempt) {
		JsonObject p = Records.pick(paper, "exam_id", "user_id", "status", "title", "time", "category_id");
		p.addProperty("total", paper.getAsJsonArray("logs").size());
		for (String key : new String[] {"ansnum", "answer_time", "score", "rate", "rightnum"}) {
			p.addProperty(key, attempt == null ? 0 : attempt.get(key).getAsInt());
		}
		p.addProperty("is_uploaded", attempt == null ? 0 : 1);
		p.addProperty("is_finish", attempt == null ? 0 : 1);
		return p;
	}

	private static boolean hasEarned(List<JsonObject> earned, Store.User u, JsonObject medal) {
		for (JsonObject e : earned) {
			if (Records.is(e, "user_id", u.id) && Records.is(e, "kind", Store.str(medal, "kind"))
					&& Records.is(e, "min", Store.str(medal, "min"))) {
				return true;
			}
		}
		return false;
	}
}
