/*
 * Stand-in for the app's backend (test code): friends, friend requests and phone contacts
 * (notes/api.md 4.F and the friend-request wrappers of section 7, which NotificationActivity
 * uses). A request stays pending until the addressee accepts or declines it in the notification
 * screen; accepting makes the two friends (a request back to someone who asked first does the
 * same) and tells the asker. The seed's "people" join the users at start, and "friendships"
 * (pairs of their mobiles) make them friends.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

final class Friends {
	private final Store store;
	private final Chat chat;
	private final FriendBook book;

	Friends(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
		this.book = FriendBook.of(store);
		seed();
	}

	void register(Router router) {
		router.api("user.getfriendlist", this::friendList);
		router.api("user.queryusersbydisplayname", this::search);
		router.api("user.addFriendRequest", this::addRequest);
		router.api("user.getFriendRequestList", this::requestList);
		router.api("user.handleFriendRequest", this::handleRequest);
		router.path("/app/user/handleAddressList.htm", this::addressList);
		router.path("/ma/api/getFriendCount/{uuid}.do", this::friendCount);
		router.path("/ma/api/getFriendStatus/{uuid}.do", this::friendStatus);
		store.offer("friends", (uuid, req) -> book.friendsOf(uuid));
	}

	/** Adds the seed's "people" to the users (once; Feeds calls it too, for their feeds). */
	static void seedPeople(Store store) {
		for (JsonElement e : store.seedList("people")) {
			User u = User.fromSeed(e.getAsJsonObject());
			if (store.userByMobile(u.mobile) == null && store.userById(u.uuid) == null) {
				store.addUser(u);
			}
		}
	}

	/** Seed users ("people") and their friendships ("friendships": [[mobile, mobile], ...]). */
	private void seed() {
		seedPeople(store);
		for (JsonElement e : store.seedList("friendships")) {
			JsonArray pair = e.getAsJsonArray();
			User a = store.userByMobile(pair.get(0).getAsString());
			User b = store.userByMobile(pair.get(1).getAsString());
			if (a != null && b != null) {
				book.befriend(a.uuid, b.uuid);
			}
		}
	}

	/** F1 data={userId} (or {}): friendList = [MinUserInfo] of that user (default: the caller). */
	private Reply friendList(Request req) {
		String of = req.str("userId");
		if (of == null || of.isBlank() || store.userById(of.trim()) == null) {
			of = req.user().uuid;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (String uuid : book.friendsOf(of.trim())) {
			User u = store.userById(uuid);
			if (u != null) {
				list.add(People.min(req, u));
			}
		}
		return Reply.ok().put("friendList", list);
	}

	/**
	 * F2 data={inputString, start, limit}: userList = [UserGeneralVO] whose nickname, real name,
	 * display name, mobile or e-mail holds the words (not the caller).
	 */
	private Reply search(Request req) {
		String q = req.str("inputString");
		List<Map<String, Object>> list = new ArrayList<>();
		if (q == null || q.isBlank()) {
			return Reply.ok().put("userList", list).put("total", 0);
		}
		String needle = q.trim().toLowerCase(Locale.ROOT);
		String me = req.user().uuid;
		List<User> found = new ArrayList<>();
		for (User u : store.users()) {
			if (!u.uuid.equals(me) && matches(u, needle)) {
				found.add(u);
			}
		}
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 20);
		limit = limit <= 0 ? 20 : Math.min(limit, 200);
		for (int i = start; i < found.size() && list.size() < limit; i++) {
			User u = found.get(i);
			list.add(People.vo(req, u, me, book.areFriends(me, u.uuid)));
		}
		return Reply.ok().put("userList", list).put("total", found.size());
	}

	private static boolean matches(User u, String needle) {
		for (String s : new String[] { u.nickName, u.realName, u.displayName(), u.mobile, u.email }) {
			if (s != null && s.toLowerCase(Locale.ROOT).contains(needle)) {
				return true;
			}
		}
		return false;
	}

	/** F3 data={userId}: a friend request to that user. */
	private Reply addRequest(Request req) {
		User me = req.user();
		String to = req.required("userId", "缺少用户编号");
		User other = store.userById(to);
		if (other == null) {
			return Reply.fail(-1, "用户不存在");
		}
		if (other == me) {
			return Reply.fail(-1, "不能添加自己为好友");
		}
		if (book.areFriends(me.uuid, other.uuid)) {
			return Reply.fail(-1, "你们已经是好友了");
		}
		FriendBook.Ask back = book.pending(other.uuid, me.uuid);
		if (back != null) { // the other asked first: this is a yes
			accept(back);
			return Reply.ok().put("friendRequestId", String.valueOf(back.id)).put("isFriend", true);
		}
		FriendBook.Ask ask = book.pending(me.uuid, other.uuid);
		if (ask == null) {
			ask = book.ask(me.uuid, other.uuid);
			StubServer.log("好友请求: " + me.displayName() + " -> " + other.displayName());
		}
		return Reply.ok().put("friendRequestId", String.valueOf(ask.id)).put("isFriend", false);
	}

	/** data={}: friendRequestList = [RequestItem] of the pending requests to the caller (itemId = request id). */
	private Reply requestList(Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (FriendBook.Ask a : book.pendingTo(req.user().uuid)) {
			User from = store.userById(a.from);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("itemId", String.valueOf(a.id));
			m.put("content", (from == null ? "有人" : from.displayName()) + " 请求添加您为好友");
			m.put("time", a.time);
			m.put("acceptBtn", "同意");
			m.put("declineBtn", "拒绝");
			m.put("fromUserId", a.from);
			m.put("userImageURL", from == null ? null : People.avatar(req, from));
			list.add(m);
		}
		return Reply.ok().put("friendRequestList", list);
	}

	/** data={friendRequestId, action: ACCEPT|DECLINE}: only the addressee may answer a pending request. */
	private Reply handleRequest(Request req) {
		FriendBook.Ask a = book.byId(req.required("friendRequestId", "缺少好友请求编号"));
		if (a == null || !a.to.equals(req.user().uuid)) {
			return Reply.fail(-1, "好友请求不存在");
		}
		if (!a.state.equals(FriendBook.PENDING)) {
			return Reply.fail(-1, "该好友请求已处理");
		}
		String action = String.valueOf(req.str("action")).trim().toUpperCase(Locale.ROOT);
		if (action.equals("ACCEPT")) {
			accept(a);
		} else if (action.equals("DECLINE")) {
			a.state = FriendBook.DECLINED;
			NoticeBook.of(store).post(a.from, req.user().displayName() + " 拒绝了您的好友请求");
		} else {
			return Reply.fail(-1, "无效的操作");
		}
		return Reply.ok().put("state", a.state);
	}

	private void accept(FriendBook.Ask a) {
		a.state = FriendBook.ACCEPTED;
		book.befriend(a.from, a.to);
		User to = store.userById(a.to);
		NoticeBook.of(store).post(a.from, (to == null ? "对方" : to.displayName()) + " 接受了您的好友请求，你们已经是好友了");
		StubServer.log("好友: " + a.from + " <-> " + a.to);
	}

	/**
	 * F4 form addressList = mobiles joined by commas, as in the phone book: friends, notFriends
	 * (registered, not yet friends) as [ContactInfo], noSignUp as [mobile]; each number comes back
	 * exactly as sent. The caller's own number is left out.
	 */
	private Reply addressList(Request req) {
		String all = req.str("addressList");
		List<Map<String, Object>> friends = new ArrayList<>();
		List<Map<String, Object>> notFriends = new ArrayList<>();
		List<String> noSignUp = new ArrayList<>();
		User me = req.user();
		List<String> done = new ArrayList<>();
		for (String raw : all == null ? new String[0] : all.split(",")) {
			if (raw.isBlank() || done.contains(raw)) {
				continue;
			}
			done.add(raw);
			User u = store.userByMobile(normalize(raw));
			if (u == me) {
				continue;
			}
			if (u == null) {
				noSignUp.add(raw);
			} else if (book.areFriends(me.uuid, u.uuid)) {
				friends.add(People.contact(req, u, raw));
			} else {
				notFriends.add(People.contact(req, u, raw));
			}
		}
		return Reply.ok().put("friends", friends).put("notFriends", notFriends).put("noSignUp", noSignUp);
	}

	/** "+86 138-0013-8000" -> "13800138000". */
	static String normalize(String phone) {
		String digits = phone.replaceAll("\\D", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		} else if (digits.length() == 15 && digits.startsWith("0086")) {
			digits = digits.substring(4);
		}
		return digits;
	}

	/** F6: count = the user's number of friends. */
	private Reply friendCount(Request req) {
		User u = store.userById(req.id("uuid"));
		if (u == null) {
			return Reply.fail(-1, "用户不存在");
		}
		return Reply.ok().put("count", book.count(u.uuid));
	}

	/** Wrapper getFriendStatus: isFriend, and whether a request is pending either way. */
	private Reply friendStatus(Request req) {
		User u = store.userById(req.id("uuid"));
		if (u == null) {
			return Reply.fail(-1, "用户不存在");
		}
		String me = req.user().uuid;
		boolean friends = book.areFriends(me, u.uuid);
		boolean sent = book.pending(me, u.uuid) != null;
		boolean received = book.pending(u.uuid, me) != null;
		String status = friends ? "FRIEND" : sent ? "REQUESTED" : received ? "REQUESTED_BY" : "NONE";
		return Reply.ok().put("isFriend", friends).put("friend", friends).put("status", status)
				.put("requestSent", sent).put("requestReceived", received);
	}
}
