/*
 * Stand-in for the app's backend (test code): the feeds ("动态") and what is done to them.
 * Personal feeds (entityName "personal", entityId = the author's uuid), and the comments, likes
 * and shares of any feed by its feedId, also of feeds other areas keep (group, page and clinic
 * feeds; Feeds offers their counts as "feedStats").
 * One instance per Store (of(store)), used under the store lock.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

final class FeedBook {
	/** One feed. */
	static final class Entry {
		final String id;
		final String entityName;
		final String entityId;
		/** A user of the store, or null for a seeded author (then seededAuthor). */
		final String authorUuid;
		final Map<String, Object> seededAuthor;
		final String content;
		final long time;
		String title;
		String privacy;
		/** The feed this one forwards (always an original, never a forward), or null. */
		String sharedId;
		/** The forwarded feed as it was when forwarded, when another area keeps it. */
		Map<String, Object> sharedSnapshot;
		boolean deleted;

		Entry(String id, String entityName, String entityId, String authorUuid, Map<String, Object> seededAuthor,
				String content, long time) {
			this.id = id;
			this.entityName = entityName;
			this.entityId = entityId;
			this.authorUuid = authorUuid;
			this.seededAuthor = seededAuthor;
			this.content = content;
			this.time = time;
		}
	}

	/** One comment on a feed. */
	static final class Comment {
		final String id;
		final String feedId;
		final String authorUuid;
		final String content;
		final long time;
		final Set<String> likers = new LinkedHashSet<>();

		Comment(String id, String feedId, String authorUuid, String content, long time) {
			this.id = id;
			this.feedId = feedId;
			this.authorUuid = authorUuid;
			this.content = content;
			this.time = time;
		}
	}

	private static final Map<Store, FeedBook> ALL = new WeakHashMap<>();
	private static final Comparator<Entry> NEWEST_FIRST = Comparator.comparingLong((Entry e) -> e.time)
			.thenComparingLong(e -> number(e.id)).reversed();

	private final Store store;
	private final Map<String, Entry> feeds = new LinkedHashMap<>();
	/** feedId -> comments, oldest first */
	private final Map<String, List<Comment>> comments = new LinkedHashMap<>();
	private final Map<String, Set<String>> likes = new LinkedHashMap<>();
	private final Map<String, Integer> shares = new LinkedHashMap<>();

	private FeedBook(Store store) {
		this.store = store;
	}

	static FeedBook of(Store store) {
		synchronized (ALL) {
			return ALL.computeIfAbsent(store, FeedBook::new);
		}
	}

	// ---- writing ----

	/** A new feed by a user of the store, now. */
	Entry add(String entityName, String entityId, String authorUuid, String content) {
		return add(entityName, entityId, authorUuid, null, content, System.currentTimeMillis());
	}

	Entry add(String entityName, String entityId, String authorUuid, Map<String, Object> seededAuthor, String content,
			long time) {
		Entry e = new Entry(String.valueOf(store.nextId()), entityName, entityId, authorUuid, seededAuthor, content, time);
		feeds.put(e.id, e);
		return e;
	}

	Comment comment(String feedId, String authorUuid, String content, long time) {
		Comment c = new Comment(String.valueOf(store.nextId()), feedId, authorUuid, content, time);
		comments.computeIfAbsent(feedId, k -> new ArrayList<>()).add(c);
		return c;
	}

	/** Likes or unlikes the feed for the user; true when it is liked now. */
	boolean toggleLike(String feedId, String uuid) {
		Set<String> s = likes.computeIfAbsent(feedId, k -> new LinkedHashSet<>());
		if (!s.remove(uuid)) {
			s.add(uuid);
			return true;
		}
		return false;
	}

	void shared(String feedId) {
		shares.merge(feedId, 1, Integer::sum);
	}

	// ---- reading ----

	Entry get(String id) {
		return id == null ? null : feeds.get(id.trim());
	}

	/** The feeds that pass the filter, newest first (deleted ones left out). */
	List<Entry> list(Predicate<Entry> filter) {
		List<Entry> out = new ArrayList<>();
		for (Entry e : feeds.values()) {
			if (!e.deleted && filter.test(e)) {
				out.add(e);
			}
		}
		out.sort(NEWEST_FIRST);
		return out;
	}

	/** The comments of a feed, newest first. */
	List<Comment> comments(String feedId) {
		List<Comment> out = new ArrayList<>(comments.getOrDefault(feedId, List.of()));
		out.sort(Comparator.comparingLong((Comment c) -> c.time).thenComparingLong(c -> number(c.id)).reversed());
		return out;
	}

	Comment commentById(String id) {
		for (List<Comment> l : comments.values()) {
			for (Comment c : l) {
				if (c.id.equals(id)) {
					return c;
				}
			}
		}
		return null;
	}

	int commentCount(String feedId) {
		return comments.getOrDefault(feedId, List.of()).size();
	}

	int likeCount(String feedId) {
		return likes.getOrDefault(feedId, Set.of()).size();
	}

	boolean liked(String feedId, String uuid) {
		return likes.getOrDefault(feedId, Set.of()).contains(uuid);
	}

	int shareCount(String feedId) {
		return shares.getOrDefault(feedId, 0);
	}

	// ---- as the app reads them ----

	/** The author as UserGeneral keys (also picURL, realName), or null. */
	Map<String, Object> author(Entry e, Request req) {
		User u = store.userById(e.authorUuid);
		if (u != null) {
			return People.author(req, u);
		}
		if (e.seededAuthor == null) {
			return null;
		}
		Map<String, Object> m = new LinkedHashMap<>(e.seededAuthor);
		String image = Images.url(req, (String) m.getOrDefault("image", Images.DEFAULT_AVATAR));
		m.remove("image");
		m.put("userImageURL", image);
		m.put("picURL", image);
		return m;
	}

	/** GeneralFeed keys; a forward carries its original as sharedFeed (one level). */
	Map<String, Object> general(Entry e, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feedId", e.id);
		m.put("entityName", e.entityName);
		m.put("entityId", e.entityId);
		m.put("content", e.content);
		m.put("richContent", e.content);
		m.put("title", e.title);
		m.put("timestamp", String.valueOf(e.time));
		m.put("user", author(e, req));
		m.put("likeCount", likeCount(e.id));
		m.put("shareCount", shareCount(e.id));
		m.put("commentCount", commentCount(e.id));
		m.put("deleted", e.deleted);
		m.put("isDeleted", e.deleted);
		if (e.sharedId != null) {
			Entry original = get(e.sharedId);
			if (original != null) {
				Map<String, Object> inner = general(original, req);
				inner.remove("sharedFeed");
				m.put("sharedFeed", inner);
			} else if (e.sharedSnapshot != null) {
				m.put("sharedFeed", e.sharedSnapshot);
			}
		}
		return m;
	}

	/** CommentAction keys: commentId, entityId (the feed), content, timestamp, user. */
	Map<String, Object> commentAction(Comment c, Request req) {
		Map<String, Object> m = generalComment(c, req);
		m.put("commentId", c.id);
		m.put("entityId", c.feedId);
		m.put("feedId", c.feedId);
		m.put("likeCount", c.likers.size());
		return m;
	}

	/** GeneralComment keys: content, timestamp, user {realName, userImageURL, ...}. */
	Map<String, Object> generalComment(Comment c, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("content", c.content);
		m.put("timestamp", String.valueOf(c.time));
		User u = store.userById(c.authorUuid);
		if (u != null) {
			m.put("user", People.author(req, u));
		}
		return m;
	}

	private static long number(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
