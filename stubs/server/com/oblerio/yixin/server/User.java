/*
 * Stand-in for the app's backend (test code): one account. general() gives the JSON keys of the
 * app's UserGeneral model (core/model/UserGeneral.java; read by Gson and by fastjson).
 */
package com.oblerio.yixin.server;

import java.time.LocalDate;
import java.time.Period;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

public final class User {
	public final String uuid;
	public String mobile;
	public String email;
	public String password;
	public String nickName;
	public String realName;
	/** yyyy-MM-dd, or null */
	public String birthday;
	/** 0 male, 1 female. Starts at 0: UserGeneralActivity unboxes getSex() without a null check. */
	public int sex;
	/** Absolute http URL of the avatar, or null */
	public String imageUrl;
	/** Doctor id for doctors, else null */
	public String doctorId;
	/** Shown by GeneralUserDetailActivity (getuserinfo); null when unknown */
	public String height;
	public String weight;
	public final long createTime = System.currentTimeMillis();

	public User(String uuid) {
		this.uuid = uuid != null ? uuid : UUID.randomUUID().toString();
	}

	/** The login name: the mobile number, else the e-mail address. */
	public String userName() {
		return mobile != null ? mobile : email;
	}

	public String displayName() {
		if (nickName != null && !nickName.isEmpty()) {
			return nickName;
		}
		return realName != null && !realName.isEmpty() ? realName : userName();
	}

	/** Whole years since the birthday, 0 when unknown. */
	public int age() {
		LocalDate born = parseDate(birthday);
		return born == null ? 0 : Math.max(0, Period.between(born, LocalDate.now()).getYears());
	}

	/** Stores a birthday given as y-M-d (the app sends "1990-3-5") as yyyy-MM-dd; false if it is no date. */
	public boolean setBirthday(String text) {
		LocalDate d = parseDate(text);
		if (d == null) {
			return false;
		}
		birthday = d.toString();
		return true;
	}

	private static LocalDate parseDate(String text) {
		if (text == null) {
			return null;
		}
		String[] f = text.trim().split("-");
		try {
			return f.length == 3 ? LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The UserGeneral keys (UUID also as uuid, the avatar as userImageURL and picURL); nulls are left out. */
	public Map<String, Object> general() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("UUID", uuid);
		m.put("uuid", uuid);
		m.put("userName", userName());
		m.put("nickName", nickName);
		m.put("realName", realName);
		m.put("displayName", displayName());
		m.put("email", email);
		m.put("primaryEmail", email);
		m.put("birthday", birthday);
		m.put("sex", sex);
		m.put("age", age());
		m.put("mobile", mobile);
		m.put("userImageURL", imageUrl);
		m.put("picURL", imageUrl);
		m.put("doctorId", doctorId);
		return m;
	}

	/** A user from the seed file: the fields above by name ("uuid" optional). */
	static User fromSeed(JsonObject o) {
		User u = new User(text(o, "uuid"));
		u.mobile = text(o, "mobile");
		u.email = text(o, "email");
		u.password = text(o, "password");
		u.nickName = text(o, "nickName");
		u.realName = text(o, "realName");
		u.setBirthday(text(o, "birthday"));
		u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
		u.imageUrl = text(o, "imageUrl");
		u.doctorId = text(o, "doctorId");
		u.height = text(o, "height");
		u.weight = text(o, "weight");
		return u;
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}
}
