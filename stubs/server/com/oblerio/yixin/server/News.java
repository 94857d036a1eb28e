/*
 * Stand-in for the app's backend (test code): health news and doctors' articles (notes/api.md
 * 4.K, and the wrapper CMS.GetNewsDetail). Both are reference data from the seed ("news",
 * "articles"); YugeNewsFragment pages through them as one list, newest first, so a page is a
 * window of that merged list split back into news and article. Offers "news" (News) and
 * "article" (DoctorArticleInfo) by id to the other areas (group articles, QR codes).
 */
package com.oblerio.yixin.server;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class News {
	static final DateTimeFormatter ISSUED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Gson reads java.util.Date from ISO 8601 text. */
	static final DateTimeFormatter GSON_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private final Store store;

	News(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.path("/news/queryAllNews4Mobile/{tags}/{start}/{count}.do", this::page);
		router.api("CMS.GetNewsDetail", this::detail);
		store.offer("news", (id, req) -> news(store, id, req));
		store.offer("article", (id, req) -> article(store, id, req));
	}

	/** One item of the merged list. */
	private record Item(LocalDateTime time, Map<String, Object> news, Map<String, Object> article) {
	}

	/**
	 * K1 /news/queryAllNews4Mobile/{tags}/{start}/{count}.do: news = [News], article =
	 * [DoctorArticleInfo] of the items start..start+count-1 of all news and articles, newest first.
	 * tags (the app sends 20) picks items whose seed "channels" hold it; items without channels are in every list.
	 */
	private Reply page(Request req) {
		int start = number(req.id("start"), 0);
		int count = number(req.id("count"), 5);
		count = count <= 0 ? 5 : Math.min(count, 100);
		String tag = req.id("tags");
		List<Item> all = new ArrayList<>();
		for (JsonElement e : store.seedList("news")) {
			JsonObject o = e.getAsJsonObject();
			if (tagged(o, tag)) {
				all.add(new Item(time(o, "issuingTime"), news(o, req), null));
			}
		}
		for (JsonElement e : store.seedList("articles")) {
			JsonObject o = e.getAsJsonObject();
			if (tagged(o, tag)) {
				all.add(new Item(time(o, "createTime"), null, article(store, o, req)));
			}
		}
		all.sort(Comparator.comparing(Item::time).reversed());
		List<Map<String, Object>> news = new ArrayList<>();
		List<Map<String, Object>> articles = new ArrayList<>();
		for (int i = Math.max(0, start); i < all.size() && i < start + count; i++) {
			Item it = all.get(i);
			if (it.news() != null) {
				news.add(it.news());
			} else {
				articles.add(it.article());
			}
		}
		return Reply.ok().put("news", news).put("article", articles).put("total", all.size());
	}

	/** Wrapper CMS.GetNewsDetail data={id}: news = News. */
	private Reply detail(Request req) {
		Map<String, Object> n = news(store, req.required("id", "缺少资讯编号"), req);
		return n == null ? Reply.fail(-1, "资讯不存在") : Reply.ok().put("news", n);
	}

	// ---- lookups (also for QrCodes) ----

	static Map<String, Object> news(Store store, String id, Request req) {
		for (JsonElement e : store.seedList("news")) {
			JsonObject o = e.getAsJsonObject();
			if (String.valueOf(id).trim().equals(text(o, "id"))) {
				return news(o, req);
			}
		}
		return null;
	}

	static Map<String, Object> article(Store store, String id, Request req) {
		for (JsonElement e : store.seedList("articles")) {
			JsonObject o = e.getAsJsonObject();
			if (String.valueOf(id).trim().equals(text(o, "ID"))) {
				return article(store, o, req);
			}
		}
		return null;
	}

	/** News keys: id (int), title, summary, contents, image (absolute), issuingTime (yyyy-MM-dd HH:mm), keywords [{name}]. */
	private static Map<String, Object> news(JsonObject o, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", number(text(o, "id"), 0));
		m.put("title", text(o, "title"));
		m.put("summary", text(o, "summary"));
		m.put("contents", text(o, "contents"));
		m.put("image", Images.url(req, text(o, "image")));
		m.put("issuingTime", time(o, "issuingTime").format(ISSUED));
		m.put("keywords", names(o.getAsJsonArray("keywords")));
		return m;
	}

	/**
	 * DoctorArticleInfo keys: ID (int), title, content (HTML), shortContent, showImageUrl,
	 * createTime (ISO text for Gson's Date), articleTagsList [{name}], doctorId (int), doctor {id, name, image}.
	 */
	private static Map<String, Object> article(Store store, JsonObject o, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("ID", number(text(o, "ID"), 0));
		m.put("id", number(text(o, "ID"), 0));
		m.put("title", text(o, "title"));
		m.put("content", text(o, "content"));
		m.put("shortContent", text(o, "shortContent"));
		m.put("showImageUrl", Images.url(req, text(o, "showImageUrl")));
		LocalDateTime created = time(o, "createTime");
		m.put("createTime", created.atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC).format(GSON_DATE));
		m.put("issuingTime", created.format(ISSUED));
		m.put("articleTagsList", names(o.getAsJsonArray("tags")));
		m.put("doctorId", number(text(o, "doctorId"), 0));
		m.put("doctor", doctor(store, o, req));
		return m;
	}

	/**
	 * The author as Doctor {id, UUID, name, image}: from the doctors' seed ("doctors" by doctorId),
	 * else the article's own "doctor" entry.
	 */
	private static Map<String, Object> doctor(Store store, JsonObject o, Request req) {
		String id = text(o, "doctorId");
		Map<String, Object> doctor = new LinkedHashMap<>();
		doctor.put("id", number(id, 0));
		for (JsonElement e : store.seedList("doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (id != null && id.equals(text(d, "doctorId"))) {
				doctor.put("UUID", text(d, "uuid"));
				doctor.put("name", text(d, "name"));
				doctor.put("image", SeedImages.url(req, text(d, "image")));
				return doctor;
			}
		}
		if (o.has("doctor") && o.get("doctor").isJsonObject()) {
			JsonObject d = o.getAsJsonObject("doctor");
			doctor.put("name", text(d, "name"));
			doctor.put("image", Images.url(req, text(d, "image")));
			return doctor;
		}
		return null;
	}

	/** Whether the item is in the list of this tag: its seed "channels" hold the tag, or it has none. */
	private static boolean tagged(JsonObject o, String tag) {
		JsonArray channels = o.has("channels") && o.get("channels").isJsonArray() ? o.getAsJsonArray("channels") : null;
		if (channels == null || channels.isEmpty() || tag == null) {
			return true;
		}
		for (JsonElement t : channels) {
			if (t.getAsString().equals(tag)) {
				return true;
			}
		}
		return false;
	}

	private static List<Map<String, Object>> names(JsonArray a) {
		List<Map<String, Object>> out = new ArrayList<>();
		if (a != null) {
			for (JsonElement e : a) {
				out.add(Map.of("name", e.getAsString()));
			}
		}
		return out;
	}

	private static LocalDateTime time(JsonObject o, String key) {
		String t = text(o, key);
		try {
			return LocalDateTime.parse(t, ISSUED);
		} catch (RuntimeException e) {
			return LocalDateTime.of(2015, 1, 1, 0, 0);
		}
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int number(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
