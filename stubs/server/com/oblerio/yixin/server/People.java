/*
 * Stand-in for the app's backend (test code): one user in the shapes the app's models read
 * (UserGeneral, MinUserInfo, UserGeneralVO, ContactInfo, the user of a comment). A user without
 * an avatar gets the default avatar URL, because several screens dereference the picture URL.
 */
package com.oblerio.yixin.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class People {
	private People() {
	}

	static String avatar(Request req, User u) {
		return u.imageUrl != null && !u.imageUrl.isEmpty() ? u.imageUrl : Images.defaultAvatar(req);
	}

	/** The real name, else the display name (comment rows show realName only). */
	static String realOrDisplay(User u) {
		return u.realName != null && !u.realName.isEmpty() ? u.realName : u.displayName();
	}

	/** UserGeneral keys (User.general) with the avatar filled in. */
	static Map<String, Object> general(Request req, User u) {
		Map<String, Object> m = u.general();
		m.put("userImageURL", avatar(req, u));
		m.put("picURL", avatar(req, u));
		return m;
	}

	/** The user of a feed or a comment: UserGeneral keys, realName never empty. */
	static Map<String, Object> author(Request req, User u) {
		Map<String, Object> m = general(req, u);
		m.put("realName", realOrDisplay(u));
		return m;
	}

	/** MinUserInfo: uuid, displayName, name (shown for doctors), pictureURL, doctor. */
	static Map<String, Object> min(Request req, User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		boolean doctor = u.doctorId != null && !u.doctorId.isEmpty();
		m.put("uuid", u.uuid);
		m.put("UUID", u.uuid);
		m.put("displayName", u.displayName());
		m.put("name", doctor ? realOrDisplay(u) : u.displayName());
		m.put("pictureURL", avatar(req, u));
		m.put("doctor", doctor);
		m.put("isDoctor", doctor);
		return m;
	}

	/** UserGeneralVO (search results): ownerId and friendId are set only between friends. */
	static Map<String, Object> vo(Request req, User u, String viewer, boolean friends) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("UUID", u.uuid);
		m.put("uuid", u.uuid);
		m.put("displayName", u.displayName());
		m.put("userImageURL", avatar(req, u));
		if (friends) {
			m.put("ownerId", viewer);
			m.put("friendId", u.uuid);
		}
		return m;
	}

	/** ContactInfo: the mobile number exactly as the phone book sent it. */
	static Map<String, Object> contact(Request req, User u, String mobileAsSent) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("uuid", u.uuid);
		m.put("displayName", u.displayName());
		m.put("userImageURL", avatar(req, u));
		m.put("mobile", mobileAsSent);
		return m;
	}
}
