/*
 * Stand-in for the app's backend (test code): QR-code lookups (notes/api.md 4.L). ScanQrResolver
 * turns a scanned link into one of these paths and opens the object of the reply. Feeds, news,
 * articles and people are looked up here; groups, public pages and group events in what the
 * Groups area offers through the Store ("group", "page", "groupEvent"), else in the seed's
 * "groups", "pages" and "groupEvents". The doctor code (getDoctorById) belongs to the doctors' area.
 */
package com.oblerio.yixin.server;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class QrCodes {
	private final Store store;

	QrCodes(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.path("/app/code/getFeedById/{type}/{id}.htm", this::feed);
		router.path("/app/code/getGroupEventById/{a}/{b}/{c}.htm", this::event);
		router.path("/app/code/getGroupById/{id}.htm", this::group);
		router.path("/app/code/getPageById/{id}.htm", this::page);
		router.path("/app/code/getNewsById/{id}.htm", this::news);
		router.path("/app/code/getPersonById/{uuid}.htm", this::person);
		router.path("/app/code/getArticleById/{id}.htm", this::article);
	}

	/** L1 /fd/<type>/<id>.htm: feed = GeneralFeed. */
	private Reply feed(Request req) {
		String id = req.id("id");
		FeedBook book = FeedBook.of(store);
		FeedBook.Entry e = book.get(id);
		Object found = e != null ? book.general(e, req) : Feeds.foreign(store, id, req.id("type"), req);
		return found == null ? Reply.fail(-1, "动态不存在") : Reply.ok().put("feed", found);
	}

	/** L3 /groupevent/detail/<a>/<b>/<c>.htm: event = GroupEvent (the event id is whichever segment names one). */
	private Reply event(Request req) {
		for (String seg : new String[] { req.id("c"), req.id("b"), req.id("a") }) {
			Object found = store.find("groupEvent", seg, req);
			if (found == null) {
				found = seeded("groupEvents", "eventId", seg);
			}
			if (found != null) {
				return Reply.ok().put("event", found);
			}
		}
		return Reply.fail(-1, "活动不存在");
	}

	/** L4 /group/list/<id>.htm: group = WrapGroupInfo. */
	private Reply group(Request req) {
		String id = req.id("id");
		Object found = store.find("group", id, req);
		if (found == null) {
			JsonObject g = seeded("groups", "groupId", id);
			if (g != null && !g.has("userRole")) {
				g.addProperty("userRole", "visitor");
			}
			found = g;
		}
		return found == null ? Reply.fail(-1, "群组不存在") : Reply.ok().put("group", found);
	}

	/** L5 /page/<x>/<y>/<id>.htm: page = PageInfo {page: PageInst, actionInfo, doctorCount, photoCount}. */
	private Reply page(Request req) {
		String id = req.id("id");
		Object found = store.find("page", id, req);
		if (found == null) {
			JsonObject p = seeded("pages", "pageInstId", id);
			if (p == null) {
				for (JsonElement e : store.seedList("pages")) {
					JsonObject o = e.getAsJsonObject();
					if (o.has("page") && o.get("page").isJsonObject() && id.equals(text(o.getAsJsonObject("page"), "pageInstId"))) {
						p = o;
					}
				}
			}
			if (p != null && !p.has("page")) { // a bare PageInst
				JsonObject info = new JsonObject();
				info.add("page", p);
				info.addProperty("doctorCount", 0);
				info.addProperty("photoCount", 0);
				JsonObject action = new JsonObject();
				action.addProperty("likeCount", 0);
				action.addProperty("followCount", 0);
				action.addProperty("hasFollow", false);
				action.addProperty("hasLike", false);
				info.add("actionInfo", action);
				p = info;
			}
			found = p;
		}
		return found == null ? Reply.fail(-1, "公共主页不存在") : Reply.ok().put("page", found);
	}

	/** L6 /news/getNewsById/<id>.htm: news = News. */
	private Reply news(Request req) {
		Map<String, Object> n = News.news(store, req.id("id"), req);
		return n == null ? Reply.fail(-1, "资讯不存在") : Reply.ok().put("news", n);
	}

	/** L7 /p/<uuid>.htm (a user's own QR code): userGeneral = UserGeneral. */
	private Reply person(Request req) {
		User u = store.userById(req.id("uuid"));
		return u == null ? Reply.fail(-1, "用户不存在") : Reply.ok().put("userGeneral", People.general(req, u));
	}

	/** L8 /article/d/<id>.htm: doctorArticleInfo = DoctorArticleInfo. */
	private Reply article(Request req) {
		Map<String, Object> a = News.article(store, req.id("id"), req);
		return a == null ? Reply.fail(-1, "文章不存在") : Reply.ok().put("doctorArticleInfo", a);
	}

	/** The seed list's entry whose key equals id (a copy), or null. */
	private JsonObject seeded(String list, String key, String id) {
		for (JsonElement e : store.seedList(list)) {
			if (e.isJsonObject() && id != null && id.equals(text(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
	}
}
