/*
 * Stand-in for the app's backend (test code): who is friends with whom, and the friend requests
 * (pending until the addressee accepts or declines them). Shared by the friends, profile, feed
 * and notification areas: one instance per Store (of(store)), used under the store lock.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class FriendBook {
	static final String PENDING = "PENDING";
	static final String ACCEPTED = "ACCEPTED";
	static final String DECLINED = "DECLINED";

	/** One friend request from one user to another. */
	static final class Ask {
		final long id;
		final String from;
		final String to;
		final long time;
		String state = PENDING;

		Ask(long id, String from, String to, long time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.time = time;
		}
	}

	private static final Map<Store, FriendBook> ALL = new WeakHashMap<>();

	private final Store store;
	private final Map<String, Set<String>> friends = new LinkedHashMap<>();
	private final Map<Long, Ask> asks = new LinkedHashMap<>();

	private FriendBook(Store store) {
		this.store = store;
	}

	static FriendBook of(Store store) {
		synchronized (ALL) {
			return ALL.computeIfAbsent(store, FriendBook::new);
		}
	}

	boolean areFriends(String a, String b) {
		return a != null && b != null && friends.getOrDefault(a, Set.of()).contains(b);
	}

	/** The friends' uuids, in the order the friendships were made. */
	List<String> friendsOf(String uuid) {
		return new ArrayList<>(friends.getOrDefault(uuid, Collections.emptySet()));
	}

	int count(String uuid) {
		return friends.getOrDefault(uuid, Set.of()).size();
	}

	void befriend(String a, String b) {
		if (a.equals(b)) {
			return;
		}
		friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
		friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
	}

	/** A new pending request. */
	Ask ask(String from, String to) {
		Ask a = new Ask(store.nextId(), from, to, System.currentTimeMillis());
		asks.put(a.id, a);
		return a;
	}

	/** The pending request from one user to another, or null. */
	Ask pending(String from, String to) {
		for (Ask a : asks.values()) {
			if (a.state.equals(PENDING) && a.from.equals(from) && a.to.equals(to)) {
				return a;
			}
		}
		return null;
	}

	Ask byId(String id) {
		try {
			return id == null ? null : asks.get(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The pending requests addressed to the user, newest first. */
	List<Ask> pendingTo(String uuid) {
		List<Ask> out = new ArrayList<>();
		for (Ask a : asks.values()) {
			if (a.state.equals(PENDING) && a.to.equals(uuid)) {
				out.add(0, a);
			}
		}
		return out;
	}
}
