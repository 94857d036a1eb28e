/*
 * Stand-in for the app's backend (test code): groups, public pages, albums and photos
 * (notes/api.md 4.E, and D3 posting to a group). Groups with roles, members, join requests, a
 * chat room each ("/s/group/<id>"), feeds, events, articles and experts; public pages with
 * followers, feeds, albums and experts; the photo albums of users and groups, and the picture
 * upload (/Gateway/u) that every screen uses, whose pictures are served back as uploaded.
 * Groups, pages, events, articles, experts and their members come from seed.json ("groups",
 * "pages", "groupUsers"); what the app posts is kept in memory.
 */
package com.oblerio.yixin.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Groups {
	static final String GROUP_CHANNEL = "/s/group/";
	private static final int FEED_PAGE = 10;
	private static final int MAX_FEED = 2000;
	private static final int MAX_ALBUM_NAME = 20;
	private static final int MAX_PICTURE_BYTES = 10 * 1024 * 1024;
	private static final long HOUR = 3600_000L;
	private static final long DAY = 24 * HOUR;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);
	private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT)
			.withZone(ZoneId.of("UTC"));

	private static final class Group {
		String id, name, shortName, icon, desc, announcement, category, tags, privacy, joinType, inviteType, ask,
				answer, city, createTime, creator;
		boolean recommended;
		final Set<String> managers = new LinkedHashSet<>();
		final Set<String> members = new LinkedHashSet<>();
		/** uuid -> what the applicant wrote, until someone admits them */
		final Map<String, String> applications = new LinkedHashMap<>();
		final List<Integer> experts = new ArrayList<>();
		final List<String> events = new ArrayList<>();
		final List<JsonObject> articles = new ArrayList<>();
	}

	private static final class Event {
		String id, groupId, title, organizer, detail, icon;
		long start, end;
		int baseCount;
		final Set<String> joined = new LinkedHashSet<>();
		/** uuid -> the reason given */
		final Map<String, String> refused = new LinkedHashMap<>();

		boolean ended() {
			return end < System.currentTimeMillis();
		}
	}

	/** A feed of a group ("group") or a public page ("page"). */
	private static final class Feed {
		String id, entityName, entityId, author, content;
		long time;
	}

	private static final class Page {
		long id;
		String name, image, description, owner;
		long created;
		int likeCount, followBase;
		final Set<String> followers = new LinkedHashSet<>();
		final List<Integer> experts = new ArrayList<>();
	}

	private static final class Album {
		String id, entityType, entityId, name, desc, access;
		long created;
		int likeCount;
		/** oldest first */
		final List<Photo> photos = new ArrayList<>();

		boolean isGroup() {
			return "groupGallery".equals(entityType);
		}

		boolean isPage() {
			return "page".equals(entityType);
		}
	}

	private static final class Photo {
		String id, albumId, uploader, name, ext, contentType;
		/** null for seed pictures, which are served as a placeholder */
		byte[] bytes;
		long time;
	}

	private final Store store;
	private final Chat chat;
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Event> events = new LinkedHashMap<>();
	private final Map<Long, Page> pages = new LinkedHashMap<>();
	private final Map<String, Feed> feeds = new LinkedHashMap<>();
	private final Map<String, Album> albums = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new LinkedHashMap<>();

	Groups(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
		loadSeed();
	}

	void register(Router router) {
		// groups
		router.path("/app/group/index.htm", this::myGroups);
		router.path("/mobile/group/search.htm", this::searchGroups);
		router.api("group.addgroupuser", this::addMembers);
		router.api("group.join", this::applyToJoin);
		router.api("group.leavegroup", this::leave);
		router.api("group.getmemberlist", this::memberList);
		router.path("/app/group/detail/{groupId}.htm", this::groupFeeds);
		router.api("group.addfeed", this::addGroupFeed);
		router.path("/app/group/event/{groupId}.htm", this::groupEvents);
		router.path("/groupevent/join.do", this::joinEvent);
		router.path("/groupevent/refuse.do", this::refuseEvent);
		router.path("/app/group/article/{groupId}.htm", this::groupArticles);
		router.path("/app/group/doctor/{groupId}.htm", this::groupExperts);
		// public pages
		router.path("/app/page/index.htm", this::myPages);
		router.path("/app/page/search.htm", this::searchPages);
		router.path("/page/action/follow/{pageId}.do", this::follow);
		router.path("/app/page/detail/{pageId}.htm", this::pageFeeds);
		router.path("/app/page/doctor/{pageId}.htm", this::pageExperts); // the app sends "//", the router collapses it
		router.path("/component/album/query.do", this::pageAlbums);
		router.path("/component/album/photo/query.do", this::pagePhotos);
		// albums and photos
		router.api("gallery.getalbumlist", this::albumList);
		router.api("gallery.getalbumdetail", this::albumPhotos);
		router.api("gallery.getphotodetail", this::photoDetail);
		router.api("gallery.addalbum", this::addAlbum);
		router.api("gallery.delalbum", this::deleteAlbum);
		router.api("gallery.delphoto", this::deletePhoto);
		router.path("/Gateway/u", this::upload);
		router.path("/gallery/photo/{name}", this::servePhoto).open();

		store.offer("group", (id, req) -> {
			Group g = groups.get(id);
			return g == null ? null : groupInfo(g, req);
		});
		store.offer("page", (id, req) -> {
			Page p = page(id, false);
			return p == null ? null : pageInfo(p, req);
		});
		store.offer("groupEvent", (id, req) -> {
			Event e = events.get(id);
			return e == null ? null : eventInfo(e, viewer(req));
		});
		store.offer("userPhotos", (uuid, req) -> userPhotoUrls(uuid, req));
		store.offer("groupFeed", (id, req) -> {
			Feed f = feeds.get(id);
			return f == null || !f.entityName.equals("group") ? null : feedInfo(f, req);
		});
		store.offer("pageFeed", (id, req) -> {
			Feed f = feeds.get(id);
			return f == null || !f.entityName.equals("page") ? null : feedInfo(f, req);
		});
	}

	// ======== groups (E1-E13, D3) ========

	/** E1 POST /app/group/index.htm: data = [WrapGroupInfo] of the groups the caller belongs to. */
	private Reply myGroups(Request req) {
		String me = req.user().uuid;
		List<Map<String, Object>> out = new ArrayList<>();
		for (Group g : groups.values()) {
			if (g.members.contains(me)) {
				out.add(groupInfo(g, req));
			}
		}
		return Reply.ok().put("data", out);
	}

	/** E6 data={searchTag}: groupList = groups whose name, tags, category, city or description hold it. */
	private Reply searchGroups(Request req) {
		String q = req.str("searchTag") == null ? "" : req.str("searchTag").trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Group g : groups.values()) {
			String hay = String.join(" ", g.name, or(g.shortName, ""), or(g.tags, ""), or(g.category, ""),
					or(g.city, ""), or(g.desc, "")).toLowerCase(Locale.ROOT);
			if (q.isEmpty() || hay.contains(q)) {
				out.add(groupInfo(g, req));
			}
		}
		return Reply.ok().put("groupList", out);
	}

	/** E2 data={userList:[{groupId, groupUserId}]}: joins an open group (or a manager adds someone). */
	private Reply addMembers(Request req) {
		String me = req.user().uuid;
		JsonElement list = req.data().get("userList");
		if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) {
			return Reply.fail(-1, "缺少要加入的成员");
		}
		List<String[]> adds = new ArrayList<>();
		for (JsonElement e : list.getAsJsonArray()) {
			JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			Group g = group(text(o, "groupId"));
			String who = text(o, "groupUserId") == null || text(o, "groupUserId").isBlank() ? me : text(o, "groupUserId").trim();
			if (store.userById(who) == null) {
				return Reply.fail(-1, "用户不存在");
			}
			boolean admin = isAdmin(g, me);
			if (!who.equals(me) && !admin) {
				return Reply.fail(-1, "只有小组管理员可以添加成员");
			}
			if (who.equals(me) && !admin && !("open".equals(g.privacy) && "open".equals(g.joinType))) {
				return Reply.fail(-1, "apply".equals(g.joinType) ? "加入该小组需要申请" : "该小组只能通过邀请加入");
			}
			if (g.members.contains(who)) {
				return Reply.fail(-1, who.equals(me) ? "您已经是该小组的成员" : "该用户已经是小组成员");
			}
			adds.add(new String[] { g.id, who });
		}
		for (String[] a : adds) {
			admit(groups.get(a[0]), a[1]);
		}
		return Reply.ok().put("resultMessage", "已加入小组");
	}

	/**
	 * E3 data={groupId, reqContent}: asks to join a group that takes requests. An answer that
	 * matches the group's question admits at once; otherwise the request waits for a manager.
	 */
	private Reply applyToJoin(Request req) {
		String me = req.user().uuid;
		Group g = group(req.str("groupId"));
		if (g.members.contains(me)) {
			return Reply.fail(-1, "您已经是该小组的成员");
		}
		if (!"open".equals(g.privacy)) {
			return Reply.fail(-1, "该小组只能通过邀请加入");
		}
		String content = req.str("reqContent") == null ? "" : req.str("reqContent").trim();
		if (content.length() > 200) {
			return Reply.fail(-1, "申请内容不能超过200个字");
		}
		if ("open".equals(g.joinType)) {
			admit(g, me);
			return Reply.ok().put("resultMessage", "已加入小组").put("joined", true);
		}
		if (g.answer != null && !g.answer.isBlank() && content.contains(g.answer.trim())) {
			admit(g, me);
			return Reply.ok().put("resultMessage", "回答正确，已加入小组").put("joined", true);
		}
		g.applications.put(me, content);
		StubServer.log("小组 " + g.name + " 收到 " + me + " 的加入申请: " + content);
		return Reply.ok().put("resultMessage", "申请已发送，请等待管理员审核").put("joined", false);
	}

	/** E4 data={groupId, groupRoleType}: the caller leaves the group; the creator cannot. */
	private Reply leave(Request req) {
		String me = req.user().uuid;
		Group g = group(req.str("groupId"));
		if (!g.members.contains(me)) {
			return Reply.fail(-1, "您不是该小组的成员");
		}
		if (me.equals(g.creator)) {
			return Reply.fail(-1, "小组创建者不能退出小组");
		}
		g.members.remove(me);
		g.managers.remove(me);
		StubServer.log("小组 " + g.name + ": " + me + " 退出");
		return Reply.ok().put("resultMessage", "已退出小组");
	}

	/** E5 data={groupId}: memberList = [MinUserInfo], creator and managers first. */
	private Reply memberList(Request req) {
		Group g = group(req.str("groupId"));
		checkCanSee(g, req.user().uuid);
		List<String> order = new ArrayList<>();
		order.add(g.creator);
		order.addAll(g.managers);
		order.addAll(g.members);
		List<Map<String, Object>> out = new ArrayList<>();
		for (String uuid : new LinkedHashSet<>(order)) {
			User u = store.userById(uuid);
			if (u != null && g.members.contains(uuid)) {
				Map<String, Object> m = People.min(req, u);
				m.put("groupRole", role(g, uuid));
				out.add(m);
			}
		}
		return Reply.ok().put("memberList", out).put("total", out.size());
	}

	/**
	 * E7 /app/group/detail/{groupId}.htm?lastFeedCount=n: feed = the next page of the group's
	 * feeds, newest first; chat = the group's chat room (ChatRoomInfo) for members.
	 */
	private Reply groupFeeds(Request req) {
		Group g = group(req.id("groupId"));
		String me = req.user().uuid;
		List<Map<String, Object>> out = "private".equals(g.privacy) && !g.members.contains(me) ? List.of()
				: feedPage(feedsOf("group", g.id), req);
		Reply r = Reply.ok().put("feed", out);
		if (g.members.contains(me)) {
			r.put("chat", chatInfo(g, req));
		}
		return r;
	}

	/** D3 data={content, title, groupId}: a members' post on the group timeline. */
	private Reply addGroupFeed(Request req) {
		String me = req.user().uuid;
		Group g = group(req.str("groupId"));
		if (!g.members.contains(me)) {
			return Reply.fail(-1, "加入小组后才能发表动态");
		}
		String content = req.str("content") == null ? "" : req.str("content").trim();
		if (content.isEmpty()) {
			return Reply.fail(-1, "请输入内容");
		}
		if (content.length() > MAX_FEED) {
			return Reply.fail(-1, "内容不能超过" + MAX_FEED + "个字");
		}
		Feed f = newFeed("group", g.id, me, content, System.currentTimeMillis());
		return Reply.ok().put("feedId", f.id).put("feed", feedInfo(f, req));
	}

	/** E8 POST /app/group/event/{groupId}.htm: event = [GroupEvent] with the caller's flags. */
	private Reply groupEvents(Request req) {
		Group g = group(req.id("groupId"));
		String me = req.user().uuid;
		List<Map<String, Object>> out = new ArrayList<>();
		if (!"private".equals(g.privacy) || g.members.contains(me)) {
			for (String id : g.events) {
				out.add(eventInfo(events.get(id), me));
			}
		}
		return Reply.ok().put("event", out);
	}

	/** E9 data={eventId}: the caller signs up. */
	private Reply joinEvent(Request req) {
		String me = req.user().uuid;
		Event e = event(req.str("eventId"));
		Group g = groups.get(e.groupId);
		if ("private".equals(g.privacy) && !g.members.contains(me)) {
			return Reply.fail(-1, "加入小组后才能报名活动");
		}
		if (e.ended()) {
			return Reply.fail(-1, "活动已结束");
		}
		if (e.joined.contains(me)) {
			return Reply.fail(-1, "您已报名该活动");
		}
		e.joined.add(me);
		e.refused.remove(me);
		return Reply.ok().put("joinCount", e.baseCount + e.joined.size());
	}

	/** E10 data={eventId, content}: the caller declines (and is signed off if signed up), giving a reason. */
	private Reply refuseEvent(Request req) {
		String me = req.user().uuid;
		Event e = event(req.str("eventId"));
		if (e.ended()) {
			return Reply.fail(-1, "活动已结束");
		}
		String reason = req.str("content") == null ? "" : req.str("content").trim();
		if (reason.length() > 200) {
			return Reply.fail(-1, "理由不能超过200个字");
		}
		e.joined.remove(me);
		e.refused.put(me, reason);
		return Reply.ok().put("joinCount", e.baseCount + e.joined.size());
	}

	/** E11 POST /app/group/article/{groupId}.htm: article = [{recommend, data}]. */
	private Reply groupArticles(Request req) {
		Group g = group(req.id("groupId"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : g.articles) {
			out.add(article(a, req));
		}
		return Reply.ok().put("article", out);
	}

	/** E12 POST /app/group/doctor/{groupId}.htm: doctor = [{data: DoctorClinicInfo, recommend}]. */
	private Reply groupExperts(Request req) {
		return experts(group(req.id("groupId")).experts, req);
	}

	// ======== public pages (E13-E17, E25, E26) ========

	/** E14 GET /app/page/index.htm: follow = pages the caller follows, mypage = pages the caller runs. */
	private Reply myPages(Request req) {
		String me = req.user().uuid;
		List<Map<String, Object>> follow = new ArrayList<>(), mine = new ArrayList<>();
		for (Page p : pages.values()) {
			if (p.followers.contains(me)) {
				follow.add(pageInfo(p, req));
			}
			if (me.equals(p.owner)) {
				mine.add(pageInfo(p, req));
			}
		}
		return Reply.ok().put("follow", follow).put("mypage", mine).put("contextCode", 0).put("responseMessage", "");
	}

	/** E15 ?keyword=&start=&limit=: pageInstList = pages whose name or description hold the keyword. */
	private Reply searchPages(Request req) {
		String q = req.param("keyword") == null ? "" : req.param("keyword").trim().toLowerCase(Locale.ROOT);
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 50);
		limit = limit <= 0 ? 50 : Math.min(limit, 200);
		List<Page> hits = pages.values().stream().filter(p -> q.isEmpty()
				|| (p.name + " " + or(p.description, "")).toLowerCase(Locale.ROOT).contains(q)).toList();
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = start; i < hits.size() && out.size() < limit; i++) {
			out.add(pageInfo(hits.get(i), req));
		}
		return Reply.ok().put("pageInstList", out).put("total", hits.size());
	}

	/** E16 GET /page/action/follow/{pageId}.do: follows or unfollows (a toggle). */
	private Reply follow(Request req) {
		Page p = page(req.id("pageId"), true);
		String me = req.user().uuid;
		boolean now = !p.followers.remove(me);
		if (now) {
			p.followers.add(me);
		}
		return Reply.ok().put("hasFollow", now).put("followCount", p.followBase + p.followers.size());
	}

	/** E17 /app/page/detail/{pageId}.htm?lastFeedCount=n: feed = the page's feeds (no "chat": not a group screen). */
	private Reply pageFeeds(Request req) {
		Page p = page(req.id("pageId"), true);
		return Reply.ok().put("feed", feedPage(feedsOf("page", String.valueOf(p.id)), req));
	}

	/** E13 POST /app/page/doctor//{pageId}.htm: the page's experts. */
	private Reply pageExperts(Request req) {
		return experts(page(req.id("pageId"), true).experts, req);
	}

	/** E25 ?start&limit&data={entityInfo:{entityName:"page", entityId}}: albumList = [GeneralAlbum]. */
	private Reply pageAlbums(Request req) {
		Page p = page(entityInfoId(req), true);
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 10);
		limit = limit <= 0 ? Integer.MAX_VALUE : limit;
		List<Album> list = albumsOf("page", String.valueOf(p.id));
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = start; i < list.size() && out.size() < limit; i++) {
			Album a = list.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("albumId", a.id);
			m.put("displayName", a.name);
			m.put("photoCount", a.photos.size());
			m.put("coverImage", a.photos.isEmpty() ? "" : photoUrl(a.photos.get(a.photos.size() - 1), req, false));
			m.put("likeCount", a.likeCount);
			out.add(m);
		}
		return Reply.ok().put("albumList", out).put("total", list.size());
	}

	/** E26 data={entityInfo, albumId, start, limit}: photoList = [GeneralPhoto], newest first. */
	private Reply pagePhotos(Request req) {
		Page p = page(entityInfoId(req), true);
		Album a = album(req.str("albumId"));
		if (!a.isPage() || !a.entityId.equals(String.valueOf(p.id))) {
			return Reply.fail(-1, "相册不存在");
		}
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 100);
		limit = limit <= 0 ? Integer.MAX_VALUE : limit;
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = a.photos.size() - 1 - start; i >= 0 && out.size() < limit; i--) {
			Photo ph = a.photos.get(i);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("photoId", ph.id);
			m.put("url", photoUrl(ph, req, false));
			m.put("displayName", ph.name);
			m.put("formatDate", day(ph.time));
			out.add(m);
		}
		return Reply.ok().put("photoList", out);
	}

	// ======== albums and photos (E18-E24) ========

	/**
	 * E18 data={entityType, entityId, targetUserUUID?}: albumList = [WrapAlbumDetail]. A user's own
	 * albums (entityId ""), another user's public ones, or a group's.
	 */
	private Reply albumList(Request req) {
		String me = req.user().uuid;
		List<Map<String, Object>> out = new ArrayList<>();
		if ("groupGallery".equals(req.str("entityType"))) {
			Group g = group(req.str("entityId"));
			checkCanSee(g, me);
			for (Album a : albumsOf("groupGallery", g.id)) {
				out.add(albumInfo(a, req));
			}
		} else {
			String owner = blank(req.str("entityId")) ? req.str("targetUserUUID") : req.str("entityId");
			owner = blank(owner) ? me : owner.trim();
			if (store.userById(owner) == null) {
				return Reply.fail(-1, "用户不存在");
			}
			for (Album a : albumsOf("userGallery", owner)) {
				if (owner.equals(me) || "PUBLIC".equals(a.access)) {
					out.add(albumInfo(a, req));
				}
			}
		}
		return Reply.ok().put("albumList", out);
	}

	/** E19 data={albumId, start?, limit? (0 = all)}: imageList = [WrapPhotoDetail], newest first. */
	private Reply albumPhotos(Request req) {
		Album a = album(req.str("albumId"));
		checkCanSee(a, req.user().uuid);
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 0);
		limit = limit <= 0 ? Integer.MAX_VALUE : limit;
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = a.photos.size() - 1 - start; i >= 0 && out.size() < limit; i--) {
			out.add(photoInfo(a.photos.get(i), req));
		}
		return Reply.ok().put("imageList", out).put("album", albumInfo(a, req))
				.put("currentUser", People.general(req, req.user()));
	}

	/** E20 data={albumId, imageId}: data = the picture's full-size URL. */
	private Reply photoDetail(Request req) {
		Album a = album(req.str("albumId"));
		checkCanSee(a, req.user().uuid);
		Photo p = photoIn(a, req.str("imageId"));
		String url = photoUrl(p, req, false);
		return Reply.ok().put("data", url).put("imageUrl", url).put("image", photoInfo(p, req));
	}

	/** E21 data={entityType, entityId, albumName, albumDesc, accessType}: a new album. */
	private Reply addAlbum(Request req) {
		String me = req.user().uuid;
		String name = req.required("albumName", "请输入相册名称");
		if (name.length() > MAX_ALBUM_NAME) {
			return Reply.fail(-1, "相册名称不能超过" + MAX_ALBUM_NAME + "个字");
		}
		String type = "groupGallery".equals(req.str("entityType")) ? "groupGallery" : "userGallery";
		String owner = me;
		if (type.equals("groupGallery")) {
			Group g = group(req.str("entityId"));
			if (!isAdmin(g, me)) {
				return Reply.fail(-1, "只有小组管理员可以创建相册");
			}
			owner = g.id;
		}
		for (Album a : albumsOf(type, owner)) {
			if (a.name.equals(name)) {
				return Reply.fail(-1, "已经有名为“" + name + "”的相册");
			}
		}
		String access = "PRIVATE".equalsIgnoreCase(req.str("accessType")) ? "PRIVATE" : "PUBLIC";
		Album a = newAlbum(String.valueOf(store.nextId()), type, owner, name, access);
		a.desc = req.str("albumDesc") == null ? "" : req.str("albumDesc").trim();
		return Reply.ok().put("albumId", a.id).put("album", albumInfo(a, req));
	}

	/** E22 data={albumId}: deletes an album and its photos (owner, or a manager for a group album). */
	private Reply deleteAlbum(Request req) {
		Album a = album(req.str("albumId"));
		checkCanEdit(a, req.user().uuid);
		if (a.id.endsWith("_default")) {
			return Reply.fail(-1, "默认相册不能删除");
		}
		albums.remove(a.id);
		for (Photo p : a.photos) {
			photos.remove(p.id);
		}
		return Reply.ok();
	}

	/** E23 data={albumId, photoId}: deletes a photo (album owner, uploader, or a group manager). */
	private Reply deletePhoto(Request req) {
		String me = req.user().uuid;
		Album a = album(req.str("albumId"));
		Photo p = photoIn(a, req.str("photoId"));
		if (!me.equals(p.uploader)) {
			checkCanEdit(a, me);
		}
		a.photos.remove(p);
		photos.remove(p.id);
		return Reply.ok();
	}

	/**
	 * E24 POST /Gateway/u?data={albumId[, entityType, entityId][, productInstId]}, multipart with
	 * the picture in "file". "&lt;uuid&gt;_default" and "&lt;groupId&gt;_default" albums are made on first
	 * use. Reply imageUrl = absolute URL (with "_300_300"; served with or without it and "!feed").
	 */
	private Reply upload(Request req) {
		String me = req.user().uuid;
		Request.Part file = req.part("file");
		if (file == null && !req.files().isEmpty()) {
			file = req.files().get(0);
		}
		if (file == null || file.bytes().length == 0) {
			return Reply.fail(-1, "请选择要上传的图片");
		}
		if (file.bytes().length > MAX_PICTURE_BYTES) {
			return Reply.fail(-1, "图片不能超过10M");
		}
		String[] kind = pictureKind(file.bytes());
		if (kind == null) {
			return Reply.fail(-1, "只能上传图片文件");
		}
		String albumId = req.str("albumId") == null ? "" : req.str("albumId").trim();
		if (albumId.isEmpty()) {
			albumId = me + "_default";
		}
		Album a = albums.get(albumId);
		if (a == null && albumId.equals(me + "_default")) {
			a = newAlbum(albumId, "userGallery", me, "默认相册", "PUBLIC");
		} else if (a == null && albumId.endsWith("_default") && groups.containsKey(albumId.substring(0, albumId.length() - 8))) {
			a = newAlbum(albumId, "groupGallery", albumId.substring(0, albumId.length() - 8), "小组相册", "PUBLIC");
		}
		if (a == null) {
			return Reply.fail(-1, "相册不存在");
		}
		if (a.isGroup()) {
			if (!isAdmin(groups.get(a.entityId), me)) {
				return Reply.fail(-1, "只有小组创建者和管理员可以上传小组照片");
			}
		} else if (!me.equals(a.entityId)) {
			return Reply.fail(-1, "不能上传到别人的相册");
		}
		Photo p = new Photo();
		p.id = String.valueOf(store.nextId());
		p.albumId = a.id;
		p.uploader = me;
		p.name = file.filename() == null || file.filename().isBlank() ? "图片" + p.id : file.filename();
		p.ext = kind[0];
		p.contentType = kind[1];
		p.bytes = file.bytes();
		p.time = System.currentTimeMillis();
		a.photos.add(p);
		photos.put(p.id, p);
		String consult = req.str("productInstId");
		StubServer.log("图片上传: " + me + " -> 相册 " + a.id + "，" + p.bytes.length + " 字节"
				+ (consult != null ? "（咨询 " + consult + "）" : ""));
		return Reply.ok().put("imageUrl", photoUrl(p, req, true)).put("imageId", p.id).put("albumId", a.id);
	}

	/** GET /gallery/photo/{id}[_300_300].{ext}[!feed]: the picture as uploaded (a placeholder for seed ones). */
	private Reply servePhoto(Request req) {
		String name = req.id("name");
		int bang = name.indexOf('!');
		name = bang >= 0 ? name.substring(0, bang) : name;
		int dot = name.indexOf('.');
		name = dot >= 0 ? name.substring(0, dot) : name;
		name = name.replaceAll("_\\d+_\\d+$", "");
		Photo p = photos.get(name);
		if (p == null) {
			return Reply.notFound("/gallery/photo/" + req.id("name"));
		}
		return p.bytes == null ? Reply.raw("image/png", Images.PLACEHOLDER) : Reply.raw(p.contentType, p.bytes);
	}

	// ======== models ========

	/** WrapGroupInfo (fastjson) as the viewer sees the group. */
	private Map<String, Object> groupInfo(Group g, Request req) {
		String me = viewer(req);
		List<Feed> fs = feedsOf("group", g.id);
		long now = System.currentTimeMillis();
		int comments = 0;
		for (Feed f : fs) {
			comments += stat(f, "commentCount", req);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("groupId", g.id);
		m.put("groupIcon", url(req, g.icon));
		m.put("groupName", g.name);
		m.put("shortGroupName", g.shortName);
		m.put("groupCreateTime", g.createTime);
		m.put("groupDesc", g.desc);
		m.put("groupAnnouncement", g.announcement);
		m.put("groupCategory", g.category);
		m.put("groupTags", g.tags);
		m.put("groupPrivacy", g.privacy);
		m.put("groupInviteType", g.inviteType);
		m.put("groupJoinType", g.joinType);
		m.put("groupAsk", g.ask);
		m.put("groupCity", g.city);
		m.put("groupCommentCount", comments);
		m.put("groupMemberCount", g.members.size());
		m.put("groupDoctorCount", g.experts.size());
		m.put("groupEventCount", g.events.size());
		m.put("groupPhotoCount", albumsOf("groupGallery", g.id).stream().mapToInt(a -> a.photos.size()).sum());
		m.put("groupTopicCount", fs.size());
		m.put("groupLatestFeedCount", fs.stream().filter(f -> now - f.time < 7 * DAY).count());
		User creator = store.userById(g.creator);
		Map<String, Object> c = creator == null ? null : People.general(req, creator);
		if (c != null) { // not another user's contact details
			c.remove("mobile");
			c.remove("email");
			c.remove("primaryEmail");
		}
		m.put("groupCreator", c);
		m.put("groupManager", new ArrayList<>(g.managers));
		m.put("hasRecommended", g.recommended);
		m.put("inBlackSheet", false);
		m.put("userRole", role(g, me));
		m.put("hasApplied", me != null && g.applications.containsKey(me));
		return m;
	}

	/** ChatRoomInfo of the group's room, which is made or completed here. */
	private Map<String, Object> chatInfo(Group g, Request req) {
		String channel = chat.openRoom(GROUP_CHANNEL + g.id, g.name, g.creator, g.members);
		List<Map<String, Object>> list = new ArrayList<>();
		for (String uuid : g.members) {
			User u = store.userById(uuid);
			if (u != null) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("uuid", uuid);
				m.put("displayName", u.displayName());
				m.put("image", People.avatar(req, u));
				list.add(m);
			}
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("channelId", channel);
		m.put("name", g.name);
		m.put("memberNumber", list.size());
		m.put("creatorId", g.creator);
		m.put("chatType", 1);
		m.put("memberList", list);
		m.put("hasNewMessage", false);
		return m;
	}

	/** GeneralFeed (Gson). Counts come from the feed area when it keeps them ("feedStats"). */
	private Map<String, Object> feedInfo(Feed f, Request req) {
		User u = store.userById(f.author);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feedId", f.id);
		m.put("entityName", f.entityName);
		m.put("entityId", f.entityId);
		m.put("content", f.content);
		m.put("richContent", f.content);
		m.put("timestamp", String.valueOf(f.time));
		m.put("user", u == null ? null : People.author(req, u));
		m.put("likeCount", stat(f, "likeCount", req));
		m.put("shareCount", stat(f, "shareCount", req));
		m.put("commentCount", stat(f, "commentCount", req));
		m.put("deleted", false);
		return m;
	}

	/** A count the feed area keeps for this feed (store.find("feedStats", feedId)), else 0. */
	private int stat(Feed f, String key, Request req) {
		Object s = store.find("feedStats", f.id, req);
		if (s instanceof Map<?, ?> m && m.get(key) instanceof Number n) {
			return n.intValue();
		}
		return 0;
	}

	/** GroupEvent (fastjson); icon stays relative (the app prefixes base_url). */
	private Map<String, Object> eventInfo(Event e, String me) {
		boolean joined = me != null && e.joined.contains(me);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("eventId", e.id);
		m.put("groupId", e.groupId);
		m.put("icon", e.icon);
		m.put("title", e.title);
		m.put("organizer", e.organizer);
		m.put("startTimeStr", Instant.ofEpochMilli(e.start).atZone(ZoneId.systemDefault()).format(MINUTE));
		m.put("endTimeStr", Instant.ofEpochMilli(e.end).atZone(ZoneId.systemDefault()).format(MINUTE));
		m.put("joinCount", e.baseCount + e.joined.size());
		m.put("detail", e.detail);
		m.put("joinFlg", !e.ended() && !joined);
		m.put("endFlg", e.ended());
		m.put("hasJoinFlg", joined);
		m.put("hasRefused", me != null && e.refused.containsKey(me));
		return m;
	}

	/** PageInfo (fastjson) as the viewer sees it. */
	private Map<String, Object> pageInfo(Page p, Request req) {
		String me = viewer(req);
		Map<String, Object> inst = new LinkedHashMap<>();
		inst.put("pageInstId", p.id);
		inst.put("name", p.name);
		inst.put("image", url(req, p.image));
		inst.put("description", p.description);
		inst.put("createDate", p.created);
		Map<String, Object> action = new LinkedHashMap<>();
		action.put("likeCount", p.likeCount);
		action.put("hasFollow", me != null && p.followers.contains(me));
		action.put("hasLike", false);
		action.put("followCount", p.followBase + p.followers.size());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("doctorCount", p.experts.size());
		m.put("photoCount", albumsOf("page", String.valueOf(p.id)).stream().mapToInt(a -> a.photos.size()).sum());
		m.put("page", inst);
		m.put("actionInfo", action);
		return m;
	}

	/** WrapAlbumDetail (Gson and fastjson). */
	private Map<String, Object> albumInfo(Album a, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("albumId", a.id);
		m.put("albumName", a.name);
		m.put("albumDesc", a.desc);
		m.put("coverImageUrl", a.photos.isEmpty() ? null : photoUrl(a.photos.get(a.photos.size() - 1), req, false));
		m.put("imagesCount", a.photos.size());
		m.put("accessType", a.access);
		m.put("likeCount", a.likeCount);
		m.put("entityType", a.entityType);
		m.put("entityId", a.entityId);
		m.put("createTime", String.valueOf(a.created));
		return m;
	}

	/** WrapPhotoDetail (Gson). */
	private Map<String, Object> photoInfo(Photo p, Request req) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("imageId", p.id);
		m.put("imageUrl", photoUrl(p, req, false));
		m.put("imageName", p.name);
		m.put("imageUpdateTime", Instant.ofEpochMilli(p.time).atZone(ZoneId.systemDefault()).format(MINUTE));
		m.put("albumId", p.albumId);
		return m;
	}

	/** E12/E13 reply: {contextCode, responseMessage, doctor: [{data: DoctorClinicInfo, recommend}]}. */
	private Reply experts(List<Integer> doctorIds, Request req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Integer id : doctorIds) {
			Map<String, Object> data = doctor(id, req);
			if (data == null) {
				continue;
			}
			Map<String, Object> rec = new LinkedHashMap<>();
			rec.put("id", "r" + id);
			rec.put("objectId", String.valueOf(id));
			rec.put("objName", data.get("doctorName"));
			rec.put("objImage", data.get("image"));
			rec.put("ext01", data.get("description"));
			rec.put("ext02", data.get("department"));
			rec.put("ext03", data.get("hospital"));
			rec.put("type", 1);
			rec.put("status", 0);
			rec.put("orders", 0);
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("data", data);
			item.put("recommend", rec);
			out.add(item);
		}
		return Reply.ok().put("contextCode", 0).put("responseMessage", "").put("doctor", out);
	}

	/**
	 * DoctorClinicInfo: what the doctor area offers ("doctor" by doctorId), else built from the
	 * seed's doctors, hospitals and departments.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> doctor(int doctorId, Request req) {
		Object offered = store.find("doctor", String.valueOf(doctorId), req);
		if (offered instanceof Map<?, ?> m) {
			Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) m);
			copy.putIfAbsent("doctorName", copy.get("name"));
			copy.putIfAbsent("name", copy.get("doctorName"));
			return copy;
		}
		for (JsonElement e : store.seedList("doctors")) {
			JsonObject d = e.getAsJsonObject();
			if (d.has("doctorId") && d.get("doctorId").getAsInt() == doctorId) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("clinicId", d.has("clinicId") ? d.get("clinicId").getAsInt() : doctorId);
				m.put("doctorId", doctorId);
				m.put("doctorName", text(d, "name"));
				m.put("name", text(d, "name"));
				m.put("image", SeedImages.url(req, text(d, "image")));
				m.put("roleType", d.has("roleType") ? d.get("roleType").getAsInt() : 1);
				m.put("skill", text(d, "skill"));
				m.put("description", text(d, "description"));
				m.put("hospital", seedName("hospitals", text(d, "hospitalId")));
				m.put("department", seedName("departments", text(d, "departmentId")));
				m.put("currentUserHasLike", false);
				return m;
			}
		}
		return null;
	}

	/** One E11 entry with absolute picture URLs: {recommend: ArticleRecommend, data: DoctorArticleInfo | News}. */
	private JsonObject article(JsonObject seed, Request req) {
		JsonObject a = seed.deepCopy();
		JsonObject data = a.getAsJsonObject("data");
		for (String key : List.of("showImageUrl", "image")) {
			if (text(data, key) != null) {
				data.addProperty(key, url(req, text(data, key)));
			}
		}
		if (data.has("doctorId") && !data.has("doctor")) {
			Map<String, Object> d = doctor(data.get("doctorId").getAsInt(), req);
			if (d != null) {
				JsonObject doc = new JsonObject();
				doc.addProperty("id", data.get("doctorId").getAsInt());
				doc.addProperty("name", String.valueOf(d.get("doctorName")));
				doc.addProperty("image", d.get("image") == null ? null : String.valueOf(d.get("image")));
				data.add("doctor", doc);
			}
		}
		return a;
	}

	// ======== state helpers ========

	private void admit(Group g, String uuid) {
		g.members.add(uuid);
		g.applications.remove(uuid);
		chat.openRoom(GROUP_CHANNEL + g.id, g.name, g.creator, g.members);
		StubServer.log("小组 " + g.name + ": " + uuid + " 加入，成员 " + g.members.size() + " 人");
	}

	private static String role(Group g, String uuid) {
		if (uuid == null || !g.members.contains(uuid)) {
			return "visitor";
		}
		if (uuid.equals(g.creator)) {
			return "creator";
		}
		return g.managers.contains(uuid) ? "manager" : "civilian";
	}

	private static boolean isAdmin(Group g, String uuid) {
		String r = role(g, uuid);
		return r.equals("creator") || r.equals("manager");
	}

	private void checkCanSee(Group g, String me) {
		if ("private".equals(g.privacy) && !g.members.contains(me)) {
			throw new Reply.Failure(-1, "该小组为私密小组，加入后才能查看");
		}
	}

	private void checkCanSee(Album a, String me) {
		if (a.isGroup()) {
			checkCanSee(groups.get(a.entityId), me);
		} else if (!a.isPage() && !"PUBLIC".equals(a.access) && !a.entityId.equals(me)) {
			throw new Reply.Failure(-1, "这是私密相册");
		}
	}

	private void checkCanEdit(Album a, String me) {
		boolean ok = a.isGroup() ? isAdmin(groups.get(a.entityId), me) : a.entityId.equals(me);
		if (!ok) {
			throw new Reply.Failure(-1, a.isGroup() ? "只有小组管理员可以管理小组相册" : "只能管理自己的相册");
		}
	}

	private Group group(String id) {
		Group g = id == null ? null : groups.get(id.trim());
		if (g == null) {
			throw new Reply.Failure(-1, "小组不存在");
		}
		return g;
	}

	private Event event(String id) {
		Event e = id == null ? null : events.get(id.trim());
		if (e == null) {
			throw new Reply.Failure(-1, "活动不存在");
		}
		return e;
	}

	private Page page(String id, boolean required) {
		Page p = null;
		try {
			p = id == null ? null : pages.get(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
			// not a page id
		}
		if (p == null && required) {
			throw new Reply.Failure(-1, "公共主页不存在");
		}
		return p;
	}

	private Album album(String id) {
		Album a = id == null ? null : albums.get(id.trim());
		if (a == null) {
			throw new Reply.Failure(-1, "相册不存在");
		}
		return a;
	}

	private static Photo photoIn(Album a, String id) {
		for (Photo p : a.photos) {
			if (p.id.equals(id == null ? null : id.trim())) {
				return p;
			}
		}
		throw new Reply.Failure(-1, "照片不存在");
	}

	private static String entityInfoId(Request req) {
		JsonElement e = req.data().get("entityInfo");
		if (e == null || !e.isJsonObject()) {
			throw new Reply.Failure(-1, "缺少主页编号");
		}
		return text(e.getAsJsonObject(), "entityId");
	}

	private List<Feed> feedsOf(String entityName, String entityId) {
		return feeds.values().stream().filter(f -> f.entityName.equals(entityName) && f.entityId.equals(entityId))
				.sorted(Comparator.comparingLong((Feed f) -> f.time).reversed()).toList();
	}

	/** Ten feeds from offset lastFeedCount. */
	private List<Map<String, Object>> feedPage(List<Feed> all, Request req) {
		int from = Math.max(0, req.integer("lastFeedCount", 0));
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = from; i < all.size() && out.size() < FEED_PAGE; i++) {
			out.add(feedInfo(all.get(i), req));
		}
		return out;
	}

	private Feed newFeed(String entityName, String entityId, String author, String content, long time) {
		Feed f = new Feed();
		f.id = String.valueOf(store.nextId());
		f.entityName = entityName;
		f.entityId = entityId;
		f.author = author;
		f.content = content;
		f.time = time;
		feeds.put(f.id, f);
		return f;
	}

	private List<Album> albumsOf(String entityType, String entityId) {
		return albums.values().stream().filter(a -> a.entityType.equals(entityType) && a.entityId.equals(entityId))
				.toList();
	}

	private Album newAlbum(String id, String entityType, String entityId, String name, String access) {
		Album a = new Album();
		a.id = id;
		a.entityType = entityType;
		a.entityId = entityId;
		a.name = name;
		a.desc = "";
		a.access = access;
		a.created = System.currentTimeMillis();
		albums.put(a.id, a);
		return a;
	}

	/** The photo URLs of a user's albums as the viewer may see them, newest first. */
	private List<String> userPhotoUrls(String uuid, Request req) {
		String me = viewer(req);
		List<Photo> list = new ArrayList<>();
		for (Album a : albumsOf("userGallery", uuid)) {
			if (uuid.equals(me) || "PUBLIC".equals(a.access)) {
				list.addAll(a.photos);
			}
		}
		list.sort(Comparator.comparingLong((Photo p) -> p.time).reversed());
		List<String> out = new ArrayList<>();
		for (Photo p : list) {
			out.add(photoUrl(p, req, false));
		}
		return out;
	}

	/** http://host/gallery/photo/<id>[_300_300].<ext> */
	private static String photoUrl(Photo p, Request req, boolean thumb) {
		return req.baseUrl() + "/gallery/photo/" + p.id + (thumb ? "_300_300" : "") + "." + p.ext;
	}

	/** {extension, content type} of a picture, from its first bytes; null when it is no picture. */
	private static String[] pictureKind(byte[] b) {
		if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
			return new String[] { "jpg", "image/jpeg" };
		}
		if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return new String[] { "png", "image/png" };
		}
		if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return new String[] { "gif", "image/gif" };
		}
		if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
			return new String[] { "bmp", "image/bmp" };
		}
		if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F' && b[8] == 'W' && b[9] == 'E') {
			return new String[] { "webp", "image/webp" };
		}
		return null;
	}

	private static String viewer(Request req) {
		return req == null || req.user() == null ? null : req.user().uuid;
	}

	/** An absolute URL for a path on this server ("/img/seed/x.png") or a seed picture's name ("x.png"). */
	private static String url(Request req, String path) {
		if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return path.startsWith("/") ? req.baseUrl() + path : SeedImages.url(req, path);
	}

	private String seedName(String list, String id) {
		for (JsonElement e : store.seedList(list)) {
			JsonObject o = e.getAsJsonObject();
			if (id != null && id.equals(text(o, "id"))) {
				return text(o, "name");
			}
		}
		return null;
	}

	private static String day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().toString();
	}

	private static boolean blank(String s) {
		return s == null || s.isBlank();
	}

	private static String or(String a, String b) {
		return a != null ? a : b;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int integer(JsonObject o, String key, int def) {
		try {
			return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static List<String> strings(JsonObject o, String key) {
		List<String> out = new ArrayList<>();
		if (o.has(key) && o.get(key).isJsonArray()) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				out.add(e.getAsString());
			}
		}
		return out;
	}

	// ======== seed ========

	/**
	 * groupUsers: accounts of the seeded members ({uuid, mobile, password, nickName, realName,
	 * ...}, as in "users"). groups: {id, name, ..., creator, managers, members (uuids), experts
	 * (doctorIds), events, articles, albums, feeds}. pages: {id, name, ..., owner, followers,
	 * experts, albums, feeds}. Times are relative to now (daysAgo, hoursAgo, daysFromNow).
	 */
	private void loadSeed() {
		for (JsonElement e : store.seedList("groupUsers")) {
			JsonObject o = e.getAsJsonObject();
			if (store.userById(text(o, "uuid")) == null && store.userByMobile(text(o, "mobile")) == null) {
				store.addUser(User.fromSeed(o));
			}
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : store.seedList("groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = new Group();
			g.id = text(o, "id");
			g.name = text(o, "name");
			g.shortName = or(text(o, "shortName"), g.name);
			g.icon = text(o, "icon");
			g.desc = text(o, "desc");
			g.announcement = text(o, "announcement");
			g.category = text(o, "category");
			g.tags = text(o, "tags");
			g.privacy = or(text(o, "privacy"), "open");
			g.joinType = or(text(o, "joinType"), "open");
			g.inviteType = or(text(o, "inviteType"), "all");
			g.ask = text(o, "ask");
			g.answer = text(o, "answer");
			g.city = text(o, "city");
			g.createTime = LocalDate.now().minusDays(integer(o, "daysAgo", 100)).toString();
			g.creator = text(o, "creator");
			g.recommended = o.has("recommended") && o.get("recommended").getAsBoolean();
			g.members.add(g.creator);
			g.managers.addAll(strings(o, "managers"));
			g.members.addAll(g.managers);
			g.members.addAll(strings(o, "members"));
			g.members.removeIf(uuid -> store.userById(uuid) == null);
			for (String d : strings(o, "experts")) {
				g.experts.add(Integer.valueOf(d));
			}
			for (JsonElement ev : o.has("events") ? o.getAsJsonArray("events") : new JsonArray()) {
				JsonObject eo = ev.getAsJsonObject();
				Event x = new Event();
				x.id = text(eo, "id");
				x.groupId = g.id;
				x.title = text(eo, "title");
				x.organizer = text(eo, "organizer");
				x.detail = text(eo, "detail");
				x.icon = SeedImages.PATH + or(text(eo, "icon"), "event-" + x.id + ".png");
				LocalDate d = LocalDate.now().plusDays(integer(eo, "daysFromNow", 7));
				x.start = d.atTime(integer(eo, "hour", 9), 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				x.end = x.start + integer(eo, "hours", 3) * HOUR;
				x.baseCount = integer(eo, "joinCount", 0);
				events.put(x.id, x);
				g.events.add(x.id);
			}
			for (JsonElement a : o.has("articles") ? o.getAsJsonArray("articles") : new JsonArray()) {
				g.articles.add(seedArticle(a.getAsJsonObject(), now));
			}
			seedAlbums(o, "groupGallery", g.id, now);
			seedFeeds(o, "group", g.id, g.creator, now);
			groups.put(g.id, g);
			chat.openRoom(GROUP_CHANNEL + g.id, g.name, g.creator, g.members);
		}
		for (JsonElement e : store.seedList("pages")) {
			JsonObject o = e.getAsJsonObject();
			Page p = new Page();
			p.id = o.get("id").getAsLong();
			p.name = text(o, "name");
			p.image = text(o, "image");
			p.description = text(o, "description");
			p.owner = text(o, "owner");
			p.created = now - integer(o, "daysAgo", 200) * DAY;
			p.likeCount = integer(o, "likeCount", 0);
			p.followBase = integer(o, "followCount", 0);
			p.followers.addAll(strings(o, "followers"));
			for (String d : strings(o, "experts")) {
				p.experts.add(Integer.valueOf(d));
			}
			seedAlbums(o, "page", String.valueOf(p.id), now);
			seedFeeds(o, "page", String.valueOf(p.id), p.owner, now);
			pages.put(p.id, p);
		}
	}

	private void seedAlbums(JsonObject o, String entityType, String entityId, long now) {
		for (JsonElement e : o.has("albums") ? o.getAsJsonArray("albums") : new JsonArray()) {
			JsonObject ao = e.getAsJsonObject();
			Album a = newAlbum(text(ao, "id"), entityType, entityId, text(ao, "name"), "PUBLIC");
			a.desc = or(text(ao, "desc"), "");
			a.likeCount = integer(ao, "likeCount", 0);
			a.created = now - integer(ao, "daysAgo", 30) * DAY;
			int i = 0;
			for (String name : strings(ao, "photos")) {
				Photo p = new Photo();
				p.id = a.id + "0" + (++i);
				p.albumId = a.id;
				p.uploader = null;
				p.name = name;
				p.ext = "png";
				p.contentType = "image/png";
				p.time = a.created + i * HOUR;
				a.photos.add(p);
				photos.put(p.id, p);
			}
		}
	}

	private void seedFeeds(JsonObject o, String entityName, String entityId, String defaultAuthor, long now) {
		for (JsonElement e : o.has("feeds") ? o.getAsJsonArray("feeds") : new JsonArray()) {
			JsonObject fo = e.getAsJsonObject();
			String author = or(text(fo, "author"), defaultAuthor);
			if (store.userById(author) != null) {
				newFeed(entityName, entityId, author, text(fo, "content"), now - integer(fo, "hoursAgo", 1) * HOUR);
			}
		}
	}

	/** {recommend: {articleType, ...}, data: DoctorArticleInfo (10; createTime a Gson date) | News (20)}. */
	private static JsonObject seedArticle(JsonObject o, long now) {
		int type = integer(o, "articleType", 20);
		long time = now - integer(o, "daysAgo", 3) * DAY;
		JsonObject recommend = new JsonObject();
		recommend.addProperty("articleType", type);
		recommend.addProperty("id", text(o, "id"));
		JsonObject data = new JsonObject();
		JsonArray tags = new JsonArray();
		for (String t : strings(o, "tags")) {
			JsonObject tag = new JsonObject();
			tag.addProperty("name", t);
			tags.add(tag);
		}
		if (type == 10) {
			data.addProperty("ID", integer(o, "id", 0));
			data.addProperty("title", text(o, "title"));
			data.addProperty("content", text(o, "content"));
			data.addProperty("shortContent", text(o, "summary"));
			data.addProperty("showImageUrl", text(o, "image"));
			data.addProperty("createTime", ISO_UTC.format(Instant.ofEpochMilli(time)));
			data.add("articleTagsList", tags);
			data.addProperty("doctorId", integer(o, "doctorId", 0));
		} else {
			data.addProperty("id", integer(o, "id", 0));
			data.addProperty("title", text(o, "title"));
			data.addProperty("summary", text(o, "summary"));
			data.addProperty("contents", text(o, "content"));
			data.addProperty("image", text(o, "image"));
			data.addProperty("issuingTime", Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).format(MINUTE));
			data.add("keywords", tags);
		}
		JsonObject a = new JsonObject();
		a.add("recommend", recommend);
		a.add("data", data);
		return a;
	}
}
