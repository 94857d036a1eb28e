/*
 * Stand-in for the app's chat server and its chat HTTP endpoints (test code; notes/api.md 4.G
 * and 5). Chat rooms with their members, message history and unread marks, private messages
 * ("mail"), and a TCP listener that the io.socket stand-in (stubs/io/socket/SocketIO) talks to.
 *
 * The listener speaks socket.io 0.9 frames, one per line (UTF-8; '\' written "\\", LF "\n", CR
 * "\r"): on connect the server sends "1::"; the client's "5:::{"name":"join_room","args":[<JSON
 * text {channel, user:{uuid, ...}}>]}" puts the socket in that room's channel (the user must be a
 * member); each "3:::<JSON text {message, uuid, ...}>" is stored in the channel's history, which
 * getMessages.do serves, and "3:::<the stored message>" goes to every socket of the channel, the
 * sender included. Errors come back as "7:::<reason>"; "0::" ends the connection.
 *
 * All state is guarded by the Store's lock, like the HTTP handlers; socket writes happen outside it.
 */
package com.oblerio.yixin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Chat {
	/** Room name the app gives new rooms; a 2-person "/s/c/" room that kept it shows the other member's name. */
	static final String DEFAULT_NAME = "群聊";
	private static final int MAX_NAME = 30;
	private static final Gson GSON = new Gson();

	/** One chat room (a channel). */
	private static final class Room {
		final String channelId;
		/** Null: not named by anyone yet. */
		String name;
		String creatorId;
		final long createTime = System.currentTimeMillis();
		final Set<String> members = new LinkedHashSet<>();
		/** ChatRoomMessage maps, oldest first. */
		final List<Map<String, Object>> history = new ArrayList<>();
		/** Members with messages they have not seen (cleared by updateVtime.do). */
		final Set<String> unread = new HashSet<>();

		Room(String channelId) {
			this.channelId = channelId;
		}

		long lastActivity() {
			return history.isEmpty() ? createTime : Long.parseLong((String) history.get(history.size() - 1).get("timestamp"));
		}
	}

	/** One private message. */
	record Mail(long id, String sender, String receiver, String content, long time) {
	}

	private final Store store;
	private final Map<String, Room> rooms = new LinkedHashMap<>();
	private final List<Mail> mails = new ArrayList<>();
	/** receiver uuid -> sender uuid -> mails not read yet */
	private final Map<String, Map<String, Integer>> unreadMail = new LinkedHashMap<>();
	private final Set<Peer> peers = new CopyOnWriteArraySet<>();
	private ServerSocket listener;

	Chat(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.path("/ma/api/chat/getRooms.do", this::rooms);
		router.path("/ma/api/chat/getMessages.do", this::messages);
		router.path("/ma/api/chat/getChatRoomInfo.do", this::roomInfo);
		router.path("/ma/api/chat/create.do", this::create);
		router.path("/ma/api/chat/invite.do", this::invite);
		router.path("/ma/api/chat/removeActor.do", this::removeActor);
		router.path("/ma/api/chat/update.do", this::rename);
		router.path("/ma/api/chat/updateVtime.do", this::visited);
		router.path("/app/user/getChatWithUser.htm", this::chatWithUser);
		router.api("message.pagingQuery", this::mailPage);
		router.api("message.add", this::mailAdd);
		router.path("/message/clearUnread.do", this::mailClearUnread);
	}

	// ---- for other features and tests ----

	/**
	 * Creates the room with this channel id (e.g. "/s/group/12" for a group, "/c/ct/7" for a
	 * consultation) or finds the one that exists, adding the members (unknown uuids are skipped).
	 * Returns the channel id.
	 */
	public String openRoom(String channelId, String name, String creatorId, Collection<String> memberUuids) {
		synchronized (store) {
			Room r = rooms.get(channelId);
			if (r == null) {
				r = new Room(channelId);
				r.name = name;
				r.creatorId = creatorId;
				rooms.put(channelId, r);
			}
			for (String uuid : memberUuids) {
				if (store.userById(uuid) != null) {
					r.members.add(uuid);
				}
			}
			if (r.creatorId == null && !r.members.isEmpty()) {
				r.creatorId = r.members.iterator().next();
			}
			return channelId;
		}
	}

	/** The channel's messages as the app gets them (ChatRoomMessage keys), oldest first; empty if unknown. */
	public List<Map<String, Object>> history(String channelId) {
		synchronized (store) {
			Room r = rooms.get(channelId);
			return r == null ? List.of() : new ArrayList<>(r.history);
		}
	}

	/** The uuids of the room's members, or an empty set. */
	public Set<String> members(String channelId) {
		synchronized (store) {
			Room r = rooms.get(channelId);
			return r == null ? Set.of() : new LinkedHashSet<>(r.members);
		}
	}

	/** Whether the member has messages in the channel not seen yet (what getRooms.do shows as hasNewMessage). */
	public boolean unread(String channelId, String uuid) {
		synchronized (store) {
			Room r = rooms.get(channelId);
			return r != null && r.unread.contains(uuid);
		}
	}

	// ---- HTTP: rooms (G1-G9) ----

	/** G1: the caller's rooms, latest activity first. */
	private Reply rooms(Request req) {
		String me = req.user().uuid;
		List<Room> mine = rooms.values().stream().filter(r -> r.members.contains(me))
				.sorted(Comparator.comparingLong(Room::lastActivity).reversed()).toList();
		List<Map<String, Object>> list = new ArrayList<>();
		for (Room r : mine) {
			list.add(info(r, me));
		}
		return Reply.ok().put("list", list);
	}

	/** G2 channelId, pageNum (0 = newest), pageCount: ChatRoomMessage list, newest first. */
	private Reply messages(Request req) {
		Room r = memberRoom(req);
		int page = Math.max(0, req.integer("pageNum", 0));
		int count = req.integer("pageCount", 20);
		count = count <= 0 ? 20 : Math.min(count, 200);
		List<Map<String, Object>> list = new ArrayList<>();
		int newest = r.history.size() - 1 - page * count;
		for (int i = newest; i >= 0 && i > newest - count; i--) {
			list.add(r.history.get(i));
		}
		return Reply.ok().put("list", list);
	}

	/** G3 channelId: chatRoomInfo with the full member list. */
	private Reply roomInfo(Request req) {
		Room r = room(req.required("channelId", "缺少聊天室编号"));
		return Reply.ok().put("chatRoomInfo", info(r, req.user().uuid));
	}

	/** G4 data={name, type, actorList}: a new room; the reply names it as chatRoomInfo.channel. */
	private Reply create(Request req) {
		String me = req.user().uuid;
		Set<String> actors = actors(req);
		actors.add(me);
		if (actors.size() < 2) {
			return Reply.fail(-1, "请选择聊天对象");
		}
		String type = req.str("type");
		if (type == null || type.isBlank()) {
			type = "/s/c/";
		}
		type = type.trim();
		if (!type.startsWith("/")) {
			return Reply.fail(-1, "聊天室类型不正确");
		}
		if (!type.endsWith("/")) {
			type += "/";
		}
		String name = req.str("name");
		Room r = new Room(type + store.nextId());
		r.name = name == null || name.isBlank() ? null : name.trim();
		r.creatorId = me;
		r.members.addAll(actors);
		rooms.put(r.channelId, r);
		StubServer.log("新建聊天室 " + r.channelId + "，成员 " + r.members.size() + " 人");
		Map<String, Object> info = info(r, me);
		info.put("channel", r.channelId);
		return Reply.ok().put("chatRoomInfo", info);
	}

	/** G5 channelId, data={actorList}: adds members. */
	private Reply invite(Request req) {
		Room r = memberRoom(req);
		Set<String> actors = actors(req);
		if (actors.isEmpty()) {
			return Reply.fail(-1, "请选择要邀请的好友");
		}
		r.members.addAll(actors);
		return Reply.ok();
	}

	/** G6 channelId, data={actorList}: the caller leaves, or the creator removes members. */
	private Reply removeActor(Request req) {
		Room r = memberRoom(req);
		String me = req.user().uuid;
		Set<String> actors = actors(req);
		if (actors.isEmpty()) {
			return Reply.fail(-1, "请选择要移除的成员");
		}
		boolean others = actors.stream().anyMatch(u -> !u.equals(me));
		if (others && !me.equals(r.creatorId)) {
			return Reply.fail(-1, "只有创建者可以移除其他成员");
		}
		r.members.removeAll(actors);
		r.unread.removeAll(actors);
		if (!r.members.contains(r.creatorId)) {
			r.creatorId = r.members.isEmpty() ? r.creatorId : r.members.iterator().next();
		}
		for (Peer p : peers) {
			if (r.channelId.equals(p.channel) && actors.contains(p.uuid)) {
				p.channel = null;
			}
		}
		return Reply.ok();
	}

	/** G7 channelId, data={name}. */
	private Reply rename(Request req) {
		Room r = memberRoom(req);
		String name = req.required("name", "请输入聊天室名称");
		if (name.length() > MAX_NAME) {
			return Reply.fail(-1, "名称不能超过" + MAX_NAME + "个字");
		}
		r.name = name;
		return Reply.ok();
	}

	/** G8 channelId: the caller has seen the room. */
	private Reply visited(Request req) {
		Room r = memberRoom(req);
		r.unread.remove(req.user().uuid);
		return Reply.ok();
	}

	/** G9 id=<friend uuid>: the 2-person room with that user, made when there is none. */
	private Reply chatWithUser(Request req) {
		String me = req.user().uuid;
		String other = req.required("id", "缺少用户编号");
		if (other.equals(me)) {
			return Reply.fail(-1, "不能和自己聊天");
		}
		if (store.userById(other) == null) {
			return Reply.fail(-1, "用户不存在");
		}
		Room found = rooms.values().stream().filter(r -> r.channelId.startsWith("/s/c/") && r.members.size() == 2
				&& r.members.contains(me) && r.members.contains(other)).findFirst().orElse(null);
		if (found == null) {
			found = new Room("/s/c/" + store.nextId());
			found.creatorId = me;
			found.members.add(me);
			found.members.add(other);
			rooms.put(found.channelId, found);
			StubServer.log("新建私聊 " + found.channelId);
		}
		return Reply.ok().put("channelId", found.channelId);
	}

	// ---- HTTP: private messages (G10-G12) ----

	/** G10 data={receiver, start, limit}: the conversation with receiver, newest first. */
	private Reply mailPage(Request req) {
		String me = req.user().uuid;
		String peer = req.required("receiver", "缺少对方用户");
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 20);
		limit = limit <= 0 ? 20 : Math.min(limit, 200);
		List<Mail> talk = mails.stream().filter(m -> m.sender.equals(me) && m.receiver.equals(peer)
				|| m.sender.equals(peer) && m.receiver.equals(me)).toList();
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = talk.size() - 1 - start; i >= 0 && list.size() < limit; i--) {
			Mail m = talk.get(i);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("id", m.id);
			o.put("sender", m.sender);
			o.put("receiver", m.receiver);
			o.put("content", m.content);
			o.put("timestamp", String.valueOf(m.time));
			list.add(o);
		}
		return Reply.ok().put("messageList", list);
	}

	/** G11 data={receiver, content}. */
	private Reply mailAdd(Request req) {
		String me = req.user().uuid;
		String peer = req.required("receiver", "缺少收信人");
		String content = req.required("content", "请输入内容");
		if (store.userById(peer) == null) {
			return Reply.fail(-1, "收信人不存在");
		}
		mails.add(new Mail(store.nextId(), me, peer, content, System.currentTimeMillis()));
		unreadMail.computeIfAbsent(peer, k -> new LinkedHashMap<>()).merge(me, 1, Integer::sum);
		return Reply.ok();
	}

	/** G12 data={userId}: the caller has read what userId sent. */
	private Reply mailClearUnread(Request req) {
		String from = req.required("userId", "缺少用户编号");
		Map<String, Integer> mine = unreadMail.get(req.user().uuid);
		if (mine != null) {
			mine.remove(from);
		}
		return Reply.ok();
	}

	// ---- helpers (called with the store lock held) ----

	private Room room(String channelId) {
		Room r = rooms.get(channelId);
		if (r == null) {
			throw new Reply.Failure(-1, "聊天室不存在");
		}
		return r;
	}

	/** The room named by channelId, when the caller is one of its members. */
	private Room memberRoom(Request req) {
		Room r = room(req.required("channelId", "缺少聊天室编号"));
		if (!r.members.contains(req.user().uuid)) {
			throw new Reply.Failure(-1, "您不在这个聊天室中");
		}
		return r;
	}

	/** data.actorList as a set of known uuids; an unknown one fails the request. */
	private Set<String> actors(Request req) {
		Set<String> out = new LinkedHashSet<>();
		JsonElement e = req.data().get("actorList");
		if (e == null || e.isJsonNull()) {
			return out;
		}
		JsonArray a = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
		if (!e.isJsonArray()) {
			a.add(e);
		}
		for (JsonElement x : a) {
			String uuid = x.isJsonPrimitive() ? x.getAsString() : null;
			if (uuid == null || store.userById(uuid) == null) {
				throw new Reply.Failure(-1, "用户不存在: " + uuid);
			}
			out.add(uuid);
		}
		return out;
	}

	/** ChatRoomInfo keys as the viewer sees the room. */
	private Map<String, Object> info(Room r, String viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("channelId", r.channelId);
		m.put("name", viewName(r, viewer));
		m.put("memberNumber", r.members.size());
		m.put("creatorId", r.creatorId);
		m.put("createTime", r.createTime);
		List<Map<String, Object>> members = new ArrayList<>();
		for (String uuid : r.members) {
			members.add(member(store.userById(uuid), uuid));
		}
		m.put("memberList", members);
		m.put("chatRoomMessage", r.history.isEmpty() ? null : r.history.get(r.history.size() - 1));
		boolean fresh = r.unread.contains(viewer);
		m.put("hasNewMessage", fresh);
		m.put("isHasNewMessage", fresh);
		return m;
	}

	/** A 2-person "/s/c/" room that nobody named is shown under the other member's name. */
	private String viewName(Room r, String viewer) {
		boolean unnamed = r.name == null || r.name.equals(DEFAULT_NAME);
		if (unnamed && r.channelId.startsWith("/s/c/") && r.members.size() == 2 && r.members.contains(viewer)) {
			for (String uuid : r.members) {
				User u = store.userById(uuid);
				if (!uuid.equals(viewer) && u != null) {
					return u.displayName();
				}
			}
		}
		return r.name != null ? r.name : DEFAULT_NAME;
	}

	/** One memberList entry: uuid, displayName, image; doctors also isDoctorRole, doctorId (number), doctorName. */
	private static Map<String, Object> member(User u, String uuid) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uuid", uuid);
		m.put("displayName", u != null && u.displayName() != null ? u.displayName() : uuid);
		m.put("image", u != null && u.imageUrl != null ? u.imageUrl : "");
		Integer doctorId = u == null ? null : number(u.doctorId);
		if (doctorId != null) {
			m.put("isDoctorRole", true);
			m.put("doctorId", doctorId);
			m.put("doctorName", u.realName != null ? u.realName : u.displayName());
		}
		return m;
	}

	private static Integer number(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	// ---- the socket listener ----

	/** Starts listening on 127.0.0.1 (port 0 picks a free port). */
	void listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		listener = ss;
		Thread t = new Thread(this::accept, "stub-chat-listener");
		t.setDaemon(true);
		t.start();
	}

	/** The URL for the app's yixin.chat property, e.g. "http://127.0.0.1:40124/". */
	String url() {
		return "http://127.0.0.1:" + listener.getLocalPort() + "/";
	}

	void stop() {
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		for (Peer p : peers) {
			p.close();
		}
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				Peer p = new Peer(s);
				peers.add(p);
				Thread t = new Thread(p::run, "stub-chat-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!listener.isClosed()) {
					StubServer.log("聊天服务: " + e);
				}
			}
		}
	}

	/** join_room: {channel, user:{uuid, displayName, realName, userImageURL, doctorId}}. */
	private void join(Peer p, JsonElement arg) {
		JsonObject o = jsonObject(arg);
		String channel = text(o, "channel");
		JsonObject user = o != null && o.get("user") != null && o.get("user").isJsonObject() ? o.getAsJsonObject("user") : null;
		String uuid = text(user, "uuid");
		String error;
		synchronized (store) {
			Room r = channel == null ? null : rooms.get(channel);
			if (r == null) {
				error = "聊天室不存在: " + channel;
			} else if (uuid == null || !r.members.contains(uuid)) {
				error = "您不在这个聊天室中";
			} else {
				error = null;
				p.channel = channel;
				p.uuid = uuid;
				p.joinedAs = user;
			}
		}
		if (error != null) {
			p.send("7:::" + error);
		} else {
			StubServer.log("聊天: " + uuid + " 进入 " + channel);
		}
	}

	/** A message from a joined socket: stored, then sent to the channel. */
	private void post(Peer p, String text) {
		JsonObject o = jsonObject(text);
		String body = o != null ? text(o, "message") : text;
		if (body == null || body.isBlank()) {
			p.send("7:::消息内容为空");
			return;
		}
		Map<String, Object> msg;
		List<Peer> to = new ArrayList<>();
		synchronized (store) {
			Room r = p.channel == null ? null : rooms.get(p.channel);
			if (r == null || !r.members.contains(p.uuid)) {
				p.channel = null;
				msg = null;
			} else {
				msg = message(p.uuid, body, p.joinedAs, o);
				r.history.add(msg);
				Set<String> present = new HashSet<>();
				for (Peer x : peers) {
					if (r.channelId.equals(x.channel)) {
						to.add(x);
						present.add(x.uuid);
					}
				}
				for (String m : r.members) {
					if (!present.contains(m)) { // who has the room open sees the message now
						r.unread.add(m);
					}
				}
			}
		}
		if (msg == null) {
			p.send("7:::请先进入聊天室");
			return;
		}
		String frame = "3:::" + GSON.toJson(msg);
		for (Peer x : to) {
			x.send(frame);
		}
	}

	/** A ChatRoomMessage: the sender's details from the store, else from the join or the message. */
	private Map<String, Object> message(String uuid, String body, JsonObject joined, JsonObject sent) {
		User u = store.userById(uuid);
		String displayName = u != null ? u.displayName() : first(text(sent, "displayName"), text(joined, "displayName"));
		String realName = u != null && u.realName != null ? u.realName : first(text(sent, "realName"), text(joined, "realName"));
		String image = u != null && u.imageUrl != null ? u.imageUrl : first(text(sent, "userImageURL"), text(joined, "userImageURL"));
		Integer doctorId = number(u != null ? u.doctorId : first(text(sent, "doctorId"), text(joined, "doctorId")));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uuid", uuid);
		m.put("displayName", displayName != null ? displayName : uuid);
		m.put("realName", realName);
		m.put("image", image != null ? image : "");
		m.put("messsage", body);
		m.put("timestamp", String.valueOf(System.currentTimeMillis()));
		if (doctorId != null) {
			m.put("doctorId", doctorId);
			m.put("doctorName", realName != null ? realName : displayName);
		}
		m.put("doctorRole", doctorId != null);
		m.put("isDoctorRole", doctorId != null);
		return m;
	}

	private static String first(String a, String b) {
		return a != null ? a : b;
	}

	/** JSON text (or a JSON string holding JSON text) as an object, else null. */
	private static JsonObject jsonObject(Object v) {
		try {
			JsonElement e = v instanceof JsonElement j ? j : Codec.parseJson((String) v);
			if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
				e = Codec.parseJson(e.getAsString());
			}
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** One client connection. */
	private final class Peer {
		private final Socket socket;
		private final Writer out;
		volatile String channel;
		volatile String uuid;
		volatile JsonObject joinedAs;

		Peer(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				send("1::");
				String line;
				while ((line = in.readLine()) != null) {
					if (!handle(unescape(line))) {
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		/** One frame from the client; false on "disconnect". */
		private boolean handle(String frame) {
			String[] f = frame.split(":", 4);
			String data = f.length > 3 ? f[3] : "";
			switch (f[0]) {
			case "0":
				return false;
			case "3":
			case "4":
				post(this, data);
				return true;
			case "5":
				JsonObject event = jsonObject(data);
				String name = text(event, "name");
				JsonArray args = event != null && event.get("args") != null && event.get("args").isJsonArray()
						? event.getAsJsonArray("args") : new JsonArray();
				if ("join_room".equals(name)) {
					join(this, args.isEmpty() ? null : args.get(0));
				} else {
					StubServer.log("聊天: 未处理的事件 " + name);
				}
				return true;
			default: // 2 heartbeat answer, 6 ack, 8 noop
				return true;
			}
		}

		void send(String frame) {
			synchronized (out) {
				try {
					out.write(escape(frame));
					out.write('\n');
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			peers.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	static String escape(String frame) {
		return frame.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String line) {
		if (line.indexOf('\\') < 0) {
			return line;
		}
		StringBuilder b = new StringBuilder(line.length());
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				char n = line.charAt(++i);
				b.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
