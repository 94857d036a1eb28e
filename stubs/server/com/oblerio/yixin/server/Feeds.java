/*
 * Stand-in for the app's backend (test code): feeds, comments, likes and forwards (notes/api.md
 * 4.D, F5 and the like/count wrappers of section 7). Personal feeds make the friends' timeline
 * (the caller's and the friends' feeds, newest first, paged by feedId); a forward is a new
 * personal feed that carries the original and counts on it; comments and likes go to any feed by
 * its id (also group and page feeds, which the Groups area keeps) and tell the feed's author.
 * Clinic feeds are the doctors' area's (clinic.queryFeed); their comments (clinicComment) are
 * kept here too. Offers "feed" (GeneralFeed) and "feedStats" (feedId: likeCount, shareCount,
 * commentCount, hasLike, commentList [CommentAction]) to the other areas. The seed's "feeds" are
 * personal feeds of the seed's people, with comments and likes.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Feeds {
	static final int PAGE = 10;
	static final int MAX_TEXT = 2000;

	private final Store store;
	private final FeedBook book;
	private final FriendBook friends;

	Feeds(Store store) {
		this.store = store;
		this.book = FeedBook.of(store);
		this.friends = FriendBook.of(store);
		seed();
	}

	void register(Router router) {
		router.path("/feed/query.do", this::timeline);
		router.api("feed.add", this::add);
		router.api("feed.share", this::share);
		router.api("entity.comment", this::commentOld);
		router.path("/component/feed/comment/add.do", this::commentNew);
		router.api("entity.query", this::commentsOld);
		router.path("/component/feed/comment/query.do", this::commentsNew);
		router.api("feed.getProfileFeed", this::profileFeed);
		router.api("entity.like", this::likeOld);
		router.path("/component/feed/like.do", this::likeNew);
		router.path("/component/feed/comment/like.do", this::likeComment);
		router.path("/feed/count.do", this::myCount);
		router.path("/ma/api/getFeedCount/{uuid}.do", this::feedCount);
		store.offer("feed", (id, req) -> {
			FeedBook.Entry e = book.get(id);
			return e == null ? null : book.general(e, req);
		});
		store.offer("feedStats", (id, req) -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("likeCount", book.likeCount(id));
			m.put("shareCount", book.shareCount(id));
			m.put("commentCount", book.commentCount(id));
			m.put("hasLike", req != null && req.user() != null && book.liked(id, req.user().uuid));
			List<Map<String, Object>> comments = new ArrayList<>();
			for (FeedBook.Comment c : book.comments(id)) {
				comments.add(book.commentAction(c, req));
			}
			m.put("commentList", comments);
			return m;
		});
	}

	// ---- seed ----

	/** "feeds": [{author: mobile, content, minutesAgo, comments: [{author, content, minutesAgo}], likes: [mobile]}]. */
	private void seed() {
		Friends.seedPeople(store);
		long now = System.currentTimeMillis();
		for (JsonElement el : store.seedList("feeds")) {
			JsonObject o = el.getAsJsonObject();
			User author = store.userByMobile(text(o, "author"));
			if (author == null) {
				continue;
			}
			long time = now - minutes(o) * 60_000L;
			FeedBook.Entry e = book.add("personal", author.uuid, author.uuid, null, text(o, "content"), time);
			e.privacy = "2";
			if (o.has("comments")) {
				for (JsonElement c : o.getAsJsonArray("comments")) {
					JsonObject co = c.getAsJsonObject();
					User by = store.userByMobile(text(co, "author"));
					if (by != null) {
						book.comment(e.id, by.uuid, text(co, "content"), now - minutes(co) * 60_000L);
					}
				}
			}
			if (o.has("likes")) {
				for (JsonElement l : o.getAsJsonArray("likes")) {
					User by = store.userByMobile(l.getAsString());
					if (by != null) {
						book.toggleLike(e.id, by.uuid);
					}
				}
			}
		}
	}

	private static long minutes(JsonObject o) {
		return o.has("minutesAgo") ? o.get("minutesAgo").getAsLong() : 0;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ---- timeline and posting ----

	/**
	 * D1 GET /feed/query.do?start=<cursor>: feedResult = FeedRangeVO {firstQualifier,
	 * lastQualifier (the cursor of the next page, null at the end), feedList} of the caller's and
	 * the friends' personal feeds, newest first, 10 a page. (Also data = the page, for the unused
	 * BusinessLogic.downloadLatestList.)
	 */
	private Reply timeline(Request req) {
		String me = req.user().uuid;
		List<FeedBook.Entry> all = book.list(e -> e.entityName.equals("personal")
				&& (me.equals(e.authorUuid) || friends.areFriends(me, e.authorUuid)));
		String cursor = req.param("start");
		int from = 0;
		if (cursor != null && !cursor.isBlank()) {
			from = all.size();
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).id.equals(cursor.trim())) {
					from = i + 1;
					break;
				}
			}
		}
		List<Map<String, Object>> page = new ArrayList<>();
		int to = Math.min(all.size(), from + PAGE);
		for (int i = from; i < to; i++) {
			page.add(book.general(all.get(i), req));
		}
		Map<String, Object> range = new LinkedHashMap<>();
		range.put("firstQualifier", page.isEmpty() ? null : all.get(from).id);
		range.put("lastQualifier", to < all.size() ? all.get(to - 1).id : null);
		range.put("feedList", page);
		return Reply.ok().put("feedResult", range).put("data", page);
	}

	/** D2 data={content (with [pic:...] markers), title, privacy}: a personal feed of the caller. */
	private Reply add(Request req) {
		String content = req.str("content");
		if (content == null || content.isBlank()) {
			return Reply.fail(-1, "动态内容为空，请重新输入。");
		}
		if (content.length() > MAX_TEXT) {
			return Reply.fail(-1, "动态内容不能超过" + MAX_TEXT + "个字");
		}
		User me = req.user();
		FeedBook.Entry e = book.add("personal", me.uuid, me.uuid, content);
		e.title = req.str("title");
		e.privacy = req.str("privacy");
		StubServer.log("新动态 " + e.id + ": " + me.displayName());
		return Reply.ok().put("feedId", e.id).put("feed", book.general(e, req));
	}

	/**
	 * D4 data={feedId (the original), entityName, entityType, entityOwnerId, content, privacy}: a
	 * personal feed of the caller that forwards the original (a forward of a forward forwards its
	 * original); the original's shareCount grows and its author is told.
	 */
	private Reply share(Request req) {
		User me = req.user();
		String feedId = req.str("feedId") != null ? req.str("feedId") : req.str("shareFeedId");
		if (feedId == null || feedId.isBlank()) {
			return Reply.fail(-1, "缺少动态编号");
		}
		String text = req.str("content") == null ? "" : req.str("content");
		if (text.length() > MAX_TEXT) {
			return Reply.fail(-1, "转发内容不能超过" + MAX_TEXT + "个字");
		}
		FeedBook.Entry original = book.get(feedId);
		if (original != null && original.sharedId != null) {
			original = book.get(original.sharedId) != null ? book.get(original.sharedId) : original;
		}
		Map<String, Object> snapshot = null;
		String originalAuthor;
		String originalId;
		if (original != null) {
			originalId = original.id;
			originalAuthor = original.authorUuid;
		} else {
			originalId = feedId.trim();
			Object found = foreign(store, originalId, req.str("entityName"), req);
			if (!(found instanceof Map<?, ?> m)) {
				return Reply.fail(-1, "原动态不存在");
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) m);
			copy.remove("sharedFeed");
			snapshot = copy;
			Object user = snapshot.get("user");
			Object uuid = user instanceof Map<?, ?> u ? u.get("UUID") : null;
			originalAuthor = uuid != null ? String.valueOf(uuid) : req.str("entityOwnerId");
		}
		FeedBook.Entry e = book.add("personal", me.uuid, me.uuid, text);
		e.privacy = req.str("privacy");
		e.sharedId = originalId;
		e.sharedSnapshot = snapshot;
		book.shared(originalId);
		if (originalAuthor != null && !originalAuthor.equals(me.uuid)) {
			NoticeBook.of(store).post(originalAuthor, me.displayName() + " 转发了您的动态");
		}
		return Reply.ok().put("feedId", e.id).put("feed", book.general(e, req));
	}

	// ---- comments ----

	/**
	 * D5 data={commentType, entityData: {entityType, entityName, entityId (the feed), entityOwnerId,
	 * content}}: a comment; the reply carries it as comment (CommentAction).
	 */
	private Reply commentOld(Request req) {
		JsonObject d = entityData(req);
		return comment(req, text(d, "entityId"), text(d, "entityName"), text(d, "content"));
	}

	/** D6 data={entityName, feedId, entityId, entityOwnerId}, comment=<text>. */
	private Reply commentNew(Request req) {
		String text = req.param("comment") != null ? req.param("comment") : req.str("comment");
		return comment(req, req.str("feedId"), req.str("entityName"), text);
	}

	private Reply comment(Request req, String feedId, String entityName, String text) {
		if (feedId == null || feedId.isBlank()) {
			return Reply.fail(-1, "缺少动态编号");
		}
		String author = authorOf(feedId.trim(), entityName, req);
		if (text == null || text.isBlank()) {
			return Reply.fail(-1, "请输入评论内容");
		}
		if (text.length() > MAX_TEXT) {
			return Reply.fail(-1, "评论不能超过" + MAX_TEXT + "个字");
		}
		User me = req.user();
		FeedBook.Comment c = book.comment(feedId.trim(), me.uuid, text, System.currentTimeMillis());
		if (author != null && !author.equals(me.uuid)) {
			NoticeBook.of(store).post(author, me.displayName() + " 评论了您的动态：" + text);
		}
		return Reply.ok().put("comment", book.commentAction(c, req)).put("commentCount", book.commentCount(c.feedId));
	}

	/**
	 * D7 data={queryType: commentPagingQuery, entityData: {entityId (the feed), start, limit, ...}}:
	 * queryResult = [CommentAction], newest first. Never fails with -1 (the app takes -1 here for
	 * an expired login).
	 */
	private Reply commentsOld(Request req) {
		JsonObject d = entityData(req);
		List<Map<String, Object>> list = new ArrayList<>();
		String feedId = text(d, "entityId");
		if (feedId != null) {
			List<FeedBook.Comment> all = book.comments(feedId.trim());
			int start = number(text(d, "start"), 0);
			int limit = number(text(d, "limit"), 100);
			for (int i = Math.max(0, start); i < all.size() && list.size() < Math.max(1, limit); i++) {
				list.add(book.commentAction(all.get(i), req));
			}
		}
		return Reply.ok().put("queryResult", list);
	}

	/** D8 data={entityName, feedId, entityId}, start, limit: commentList = [GeneralComment], newest first. */
	private Reply commentsNew(Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		String feedId = req.str("feedId");
		if (feedId != null) {
			List<FeedBook.Comment> all = book.comments(feedId.trim());
			int start = number(req.param("start"), 0);
			int limit = number(req.param("limit"), 100);
			for (int i = Math.max(0, start); i < all.size() && list.size() < Math.max(1, limit); i++) {
				list.add(book.generalComment(all.get(i), req));
			}
		}
		return Reply.ok().put("commentList", list);
	}

	// ---- a user's feeds ----

	/** D9 data={uid, start, limit}: feedList = [GeneralFeed] of that user's personal feeds, newest first. */
	private Reply profileFeed(Request req) {
		String uid = req.str("uid");
		User u = uid == null ? req.user() : store.userById(uid.trim());
		if (u == null) {
			return Reply.fail(-1, "用户不存在");
		}
		List<FeedBook.Entry> all = book.list(e -> e.entityName.equals("personal") && u.uuid.equals(e.authorUuid));
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 20);
		limit = limit <= 0 ? 20 : Math.min(limit, 200);
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = start; i < all.size() && list.size() < limit; i++) {
			list.add(book.general(all.get(i), req));
		}
		return Reply.ok().put("feedList", list).put("total", all.size());
	}

	// ---- likes and counts ----

	/** Wrapper entity.like data={likeType, entityData: {entityType, entityId (the feed), entityOwnerId}}: toggles. */
	private Reply likeOld(Request req) {
		JsonObject d = entityData(req);
		return like(req, text(d, "entityId"), null);
	}

	/** Wrapper /component/feed/like.do data={entityName, feedId, entityId}: toggles the caller's like. */
	private Reply likeNew(Request req) {
		return like(req, req.str("feedId"), req.str("entityName"));
	}

	private Reply like(Request req, String feedId, String entityName) {
		if (feedId == null || feedId.isBlank()) {
			return Reply.fail(-1, "缺少动态编号");
		}
		String author = authorOf(feedId.trim(), entityName, req);
		User me = req.user();
		boolean liked = book.toggleLike(feedId.trim(), me.uuid);
		if (liked && author != null && !author.equals(me.uuid)) {
			NoticeBook.of(store).post(author, me.displayName() + " 赞了您的动态");
		}
		return Reply.ok().put("hasLike", liked).put("liked", liked).put("likeCount", book.likeCount(feedId.trim()));
	}

	/** Wrapper /component/feed/comment/like.do data={entityName, feedId, entityId (the comment)}: toggles. */
	private Reply likeComment(Request req) {
		FeedBook.Comment c = book.commentById(req.str("entityId"));
		if (c == null) {
			return Reply.fail(-1, "评论不存在");
		}
		String me = req.user().uuid;
		boolean liked = c.likers.add(me);
		if (!liked) {
			c.likers.remove(me);
		}
		return Reply.ok().put("hasLike", liked).put("liked", liked).put("likeCount", c.likers.size());
	}

	/** Wrapper /feed/count.do: count = the caller's personal feeds. */
	private Reply myCount(Request req) {
		return Reply.ok().put("count", countOf(req.user().uuid));
	}

	/** F5: count = the user's personal feeds. */
	private Reply feedCount(Request req) {
		User u = store.userById(req.id("uuid"));
		if (u == null) {
			return Reply.fail(-1, "用户不存在");
		}
		return Reply.ok().put("count", countOf(u.uuid));
	}

	int countOf(String uuid) {
		return book.list(e -> e.entityName.equals("personal") && uuid.equals(e.authorUuid)).size();
	}

	// ---- helpers ----

	/** A feed another area keeps (GeneralFeed), the entityName's kind first: "groupFeed", "pageFeed", "clinicFeed", "feed". */
	static Object foreign(Store store, String feedId, String entityName, Request req) {
		List<String> kinds = new ArrayList<>(List.of("groupFeed", "pageFeed", "clinicFeed", "feed"));
		if (entityName != null && kinds.remove(entityName + "Feed")) {
			kinds.add(0, entityName + "Feed");
		}
		for (String kind : kinds) {
			Object found = store.find(kind, feedId, req);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The author's uuid of a feed that exists here or in another area (null when the author is no
	 * user of the store); fails the request when no area knows the feed.
	 */
	private String authorOf(String feedId, String entityName, Request req) {
		FeedBook.Entry e = book.get(feedId);
		if (e != null) {
			return e.authorUuid;
		}
		Object found = foreign(store, feedId, entityName, req);
		if (!(found instanceof Map<?, ?> m)) {
			throw new Reply.Failure(-1, "动态不存在");
		}
		Object user = m.get("user");
		Object uuid = user instanceof Map<?, ?> u ? (u.get("UUID") != null ? u.get("UUID") : u.get("uuid")) : null;
		return uuid == null ? null : String.valueOf(uuid);
	}

	private static JsonObject entityData(Request req) {
		JsonElement e = req.data().get("entityData");
		if (e != null && e.isJsonPrimitive()) { // sent as JSON text
			try {
				e = Codec.parseJson(e.getAsString());
			} catch (IllegalArgumentException x) {
				e = null;
			}
		}
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static int number(String s, int def) {
		try {
			return s == null ? def : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
