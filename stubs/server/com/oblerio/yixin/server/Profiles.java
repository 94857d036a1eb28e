/*
 * Stand-in for the app's backend (test code): profile (notes/api.md 4.B: B3, B5-B7; B1, B2 and B4
 * are in Accounts), the pictures it serves (/img/..., see Images) and the wrapper tip.getTips.
 * Profile changes are made on the shared User, so every reply that shows the user shows them.
 */
package com.oblerio.yixin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;

final class Profiles {
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final int MAX_NAME = 20;
	private static final int MAX_AVATAR = 5 * 1024 * 1024;

	private final Store store;
	private final Images images;

	Profiles(Store store) {
		this.store = store;
		this.images = Images.of(store);
	}

	void register(Router router) {
		router.path("/img/{name}", images::serve).open();
		router.api("user.updateusergeneral", this::update);
		router.path("/user/uploadUserIcon.do", this::uploadAvatar);
		router.path("/app/user/getTitleNumbers.htm", this::titleNumbers);
		router.path("/app/user/getUserInofByUuid.htm", this::userInfo);
		router.api("tip.getTips", this::tips);
	}

	/**
	 * B3 data holds the changed keys only: nickName | realName | birthday ("1990-3-5") | sex (0
	 * male, 1 female) | email.
	 */
	private Reply update(Request req) {
		User u = req.user();
		String nick = req.str("nickName");
		String real = req.str("realName");
		String birthday = req.str("birthday");
		String sex = req.str("sex");
		String email = req.str("email");
		if (nick == null && real == null && birthday == null && sex == null && email == null) {
			return Reply.fail(-1, "没有要修改的内容");
		}
		if (nick != null) {
			nick = name(nick, "昵称");
		}
		if (real != null) {
			real = name(real, "姓名");
		}
		LocalDate born = null;
		if (birthday != null) {
			User probe = new User("probe");
			if (!probe.setBirthday(birthday)) {
				return Reply.fail(-1, "生日格式不正确");
			}
			born = LocalDate.parse(probe.birthday);
			if (born.isAfter(LocalDate.now()) || born.isBefore(LocalDate.of(1900, 1, 1))) {
				return Reply.fail(-1, "请选择正确的生日");
			}
		}
		int sexValue = -1;
		if (sex != null) {
			try {
				sexValue = (int) Double.parseDouble(sex.trim());
			} catch (NumberFormatException e) {
				sexValue = -1;
			}
			if (sexValue != 0 && sexValue != 1) {
				return Reply.fail(-1, "性别不正确");
			}
		}
		if (email != null) {
			email = email.trim();
			if (!EMAIL.matcher(email).matches()) {
				return Reply.fail(-1, "邮箱格式不正确");
			}
			User other = store.userByEmail(email);
			if (other != null && other != u) {
				return Reply.fail(-1, "该邮箱已被其他账号使用");
			}
		}
		if (nick != null) {
			u.nickName = nick;
		}
		if (real != null) {
			u.realName = real;
		}
		if (born != null) {
			u.birthday = born.toString();
		}
		if (sexValue >= 0) {
			u.sex = sexValue;
		}
		if (email != null) {
			u.email = email;
		}
		return Reply.ok().putAll(People.general(req, u));
	}

	private static String name(String value, String what) {
		String v = value.trim();
		if (v.isEmpty()) {
			throw new Reply.Failure(-1, what + "不能为空");
		}
		if (v.length() > MAX_NAME) {
			throw new Reply.Failure(-1, what + "不能超过" + MAX_NAME + "个字");
		}
		return v;
	}

	/**
	 * B5 POST /user/uploadUserIcon.do?data={width, height, profileFileName}, multipart file "file":
	 * the new avatar, served back at the URL the reply names (imageUrl, picURL, userImageURL).
	 */
	private Reply uploadAvatar(Request req) {
		Request.Part file = req.part("file");
		if (file == null && !req.files().isEmpty()) {
			file = req.files().get(0);
		}
		if (file == null || file.bytes().length == 0) {
			return Reply.fail(-1, "请选择头像图片");
		}
		if (file.bytes().length > MAX_AVATAR) {
			return Reply.fail(-1, "图片不能超过5MB");
		}
		User u = req.user();
		u.imageUrl = images.save(req, "avatar-" + u.uuid.substring(0, Math.min(8, u.uuid.length())), file);
		StubServer.log("头像: " + u.displayName() + " -> " + u.imageUrl);
		return Reply.ok().put("imageUrl", u.imageUrl).put("picURL", u.imageUrl).put("userImageURL", u.imageUrl);
	}

	/** B6: friendCount, feedCount, imageCount (ints) of the caller. */
	private Reply titleNumbers(Request req) {
		String me = req.user().uuid;
		return Reply.ok().put("friendCount", FriendBook.of(store).count(me)).put("feedCount", feedsOf(me).size())
				.put("imageCount", photos(me, req).size());
	}

	/**
	 * B7 ?id=<uuid>: userInfo = UserInfoVo (the UserGeneral keys, isFriend, feedCount,
	 * friendCount, imageCount, photos [{imageUrl}] (the newest 4), feeds [{content}] (the newest 3)).
	 */
	private Reply userInfo(Request req) {
		String id = req.required("id", "缺少用户编号");
		User u = store.userById(id);
		if (u == null) {
			return Reply.fail(-1, "用户不存在");
		}
		Map<String, Object> info = new LinkedHashMap<>(People.general(req, u));
		info.put("isFriend", FriendBook.of(store).areFriends(req.user().uuid, u.uuid));
		List<FeedBook.Entry> feeds = feedsOf(u.uuid);
		List<String> photos = photos(u.uuid, req);
		info.put("feedCount", feeds.size());
		info.put("friendCount", FriendBook.of(store).count(u.uuid));
		info.put("imageCount", photos.size());
		List<Map<String, Object>> pl = new ArrayList<>();
		for (String url : photos.subList(0, Math.min(4, photos.size()))) {
			pl.add(Map.of("imageUrl", url));
		}
		info.put("photos", pl);
		List<Map<String, Object>> fl = new ArrayList<>();
		for (FeedBook.Entry e : feeds.subList(0, Math.min(3, feeds.size()))) {
			Map<String, Object> f = new LinkedHashMap<>();
			f.put("feedId", e.id);
			f.put("content", e.content == null ? "" : e.content);
			f.put("timestamp", String.valueOf(e.time));
			fl.add(f);
		}
		info.put("feeds", fl);
		return Reply.ok().put("userInfo", info);
	}

	private List<FeedBook.Entry> feedsOf(String uuid) {
		return FeedBook.of(store).list(e -> e.entityName.equals("personal") && uuid.equals(e.authorUuid));
	}

	/** The photo URLs of the user's albums, as the albums' area offers them ("userPhotos"); none when it offers nothing. */
	private List<String> photos(String uuid, Request req) {
		Object found = store.find("userPhotos", uuid, req);
		List<String> out = new ArrayList<>();
		if (found instanceof List<?> l) {
			for (Object o : l) {
				if (o != null) {
					out.add(o instanceof Map<?, ?> m && m.get("imageUrl") != null ? String.valueOf(m.get("imageUrl"))
							: String.valueOf(o));
				}
			}
		}
		return out;
	}

	/** Wrapper tip.getTips data={}: tips = [{id, content}] from the seed ("tips"), tip = today's one. */
	private Reply tips(Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		int i = 0;
		for (JsonElement e : store.seedList("tips")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", ++i);
			m.put("content", e.isJsonPrimitive() ? e.getAsString() : e.toString());
			list.add(m);
		}
		Object today = list.isEmpty() ? null : list.get((int) (LocalDate.now().toEpochDay() % list.size())).get("content");
		return Reply.ok().put("tips", list).put("tip", today);
	}
}
