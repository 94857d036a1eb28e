/*
 * Stand-in for the app's backend (test code): each user's notifications, as NotificationActivity
 * shows them (RequestItem). Any area may post one, e.g. NoticeBook.of(store).post(uuid, "...");
 * a notice may carry an accept and a decline action: a Gateway call (module = service, method,
 * param = the data JSON) that the app sends when the button is tapped. One instance per Store,
 * used under the store lock.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class NoticeBook {
	/** One notification (RequestItem keys). */
	static final class Notice {
		final long id;
		final String owner;
		final String content;
		final long time;
		String acceptBtn, acceptModule, acceptMethod, acceptParam;
		String declineBtn, declineModule, declineMethod, declineParam;
		boolean seen;

		Notice(long id, String owner, String content, long time) {
			this.id = id;
			this.owner = owner;
			this.content = content;
			this.time = time;
		}

		/** Adds the accept button: the app then sends /Gateway/a?service=module&method=method&data=param. */
		Notice accept(String button, String module, String method, String param) {
			acceptBtn = button;
			acceptModule = module;
			acceptMethod = method;
			acceptParam = param;
			return this;
		}

		Notice decline(String button, String module, String method, String param) {
			declineBtn = button;
			declineModule = module;
			declineMethod = method;
			declineParam = param;
			return this;
		}

		Map<String, Object> item() {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("itemId", String.valueOf(id));
			m.put("content", content);
			m.put("time", time);
			m.put("acceptBtn", acceptBtn);
			m.put("acceptModule", acceptModule);
			m.put("acceptMethod", acceptMethod);
			m.put("acceptParam", acceptParam);
			m.put("declineBtn", declineBtn);
			m.put("declineModule", declineModule);
			m.put("declineMethod", declineMethod);
			m.put("declineParam", declineParam);
			return m;
		}
	}

	private static final Map<Store, NoticeBook> ALL = new WeakHashMap<>();

	private final Store store;
	/** Oldest first. */
	private final List<Notice> notices = new ArrayList<>();

	private NoticeBook(Store store) {
		this.store = store;
	}

	static NoticeBook of(Store store) {
		synchronized (ALL) {
			return ALL.computeIfAbsent(store, NoticeBook::new);
		}
	}

	/** A new notification for the user (nothing for an unknown or null uuid). */
	Notice post(String owner, String content) {
		Notice n = new Notice(store.nextId(), owner, content, System.currentTimeMillis());
		if (owner != null && store.userById(owner) != null) {
			notices.add(n);
		}
		return n;
	}

	/** The user's notifications, newest first. */
	List<Notice> of(String owner) {
		List<Notice> out = new ArrayList<>();
		for (Notice n : notices) {
			if (n.owner.equals(owner)) {
				out.add(0, n);
			}
		}
		return out;
	}

	Notice byId(String id) {
		for (Notice n : notices) {
			if (String.valueOf(n.id).equals(id == null ? null : id.trim())) {
				return n;
			}
		}
		return null;
	}

	void remove(Notice n) {
		notices.remove(n);
	}
}
