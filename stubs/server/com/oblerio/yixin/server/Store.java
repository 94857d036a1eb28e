/*
 * Stand-in for the app's backend (test code): the state that every feature shares, in memory.
 * Accounts and sessions, SMS codes, what the app reports (crashes, feedback) and the mails the
 * server would have sent, plus the reference data of seed.json (a class-path resource beside
 * this class). The server runs each handler while holding this object's lock.
 */
package com.oblerio.yixin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Store {
	/** A code sent by SMS; used once it has served a registration or a reset. */
	public record SmsCode(String phone, String code, String type, long time, boolean used) {
	}

	public record CrashReport(long time, String appName, String appVersion, String content, String userId) {
	}

	public record Feedback(long time, String feedback, String appName, String appVersion, String osVersion,
			String contactType, String contactContent, String userId) {
	}

	public record Mail(long time, String to, String subject, String body) {
	}

	static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> sessions = new LinkedHashMap<>(); // session id -> user uuid
	final Map<String, SmsCode> smsCodes = new LinkedHashMap<>(); // phone -> last code sent
	final List<CrashReport> crashReports = new ArrayList<>();
	final List<Feedback> feedbacks = new ArrayList<>();
	final List<Mail> mails = new ArrayList<>();
	/** Served at /mobile/ver/version_healthy.xml when set (see StubServer.setVersionXml). */
	volatile String versionXml;
	private final AtomicLong ids = new AtomicLong(1000);
	private final JsonObject seed;

	Store() {
		seed = loadSeed();
		for (JsonElement e : seedList("users")) {
			addUser(User.fromSeed(e.getAsJsonObject()));
		}
	}

	private static JsonObject loadSeed() {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			if (in == null) {
				throw new IllegalStateException("seed.json is not on the class path "
						+ "(stubs/server must be a test resource directory)");
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	/** The seed's list under this name (regions, hospitals, ...); empty when the seed has none. */
	public JsonArray seedList(String name) {
		JsonElement e = seed.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
	}

	/** A fresh number for new records of any kind (ids the app keeps as numbers). */
	public long nextId() {
		return ids.incrementAndGet();
	}

	// ---- records one area offers to the others ----

	/**
	 * Looks a record up by id for the request being answered (its user() is the viewer, its
	 * baseUrl() the root for absolute image URLs); null when unknown.
	 */
	public interface Finder {
		Object find(String id, Request request);
	}

	private final Map<String, Finder> finders = new LinkedHashMap<>();

	/**
	 * Offers one kind of record to the other areas, e.g. offer("group", (id, request) -> ...) in a
	 * register method. The value is what goes into a reply as it is (a Map with the model's JSON
	 * keys, or a List). Kinds asked for (notes/api.md names the models): "group" (WrapGroupInfo,
	 * userRole as the viewer has it), "page" (PageInfo), "groupEvent" (GroupEvent by eventId),
	 * "userPhotos" (a user's uuid: List of the absolute URLs of the photos in their albums, newest
	 * first), "groupFeed", "pageFeed", "clinicFeed" (GeneralFeed by feedId), "doctor" (DoctorClinicInfo by
	 * doctorId; Groups' experts fall back to the seed's doctors without it). Offered by Feeds and
	 * Friends: "feed" (a personal feed as GeneralFeed), "feedStats" (any feed's id: likeCount,
	 * shareCount, commentCount, hasLike, commentList [CommentAction]: comments and likes of all
	 * feeds are kept by Feeds), "friends" (a uuid: List of the friends' uuids). Notifications for
	 * NotificationActivity: NoticeBook.of(store).post(uuid, text).
	 */
	public synchronized void offer(String kind, Finder finder) {
		finders.put(kind, finder);
	}

	/** The record of this kind and id that some area offers, or null (no such record, or nobody offers the kind). */
	public synchronized Object find(String kind, String id, Request request) {
		Finder f = finders.get(kind);
		return f == null || id == null ? null : f.find(id, request);
	}

	// ---- users and sessions ----

	public synchronized User addUser(User u) {
		users.put(u.uuid, u);
		return u;
	}

	public synchronized User userById(String uuid) {
		return uuid == null ? null : users.get(uuid);
	}

	public synchronized User userByMobile(String mobile) {
		return users.values().stream().filter(u -> mobile != null && mobile.equals(u.mobile)).findFirst().orElse(null);
	}

	public synchronized User userByEmail(String email) {
		return users.values().stream().filter(u -> email != null && email.equalsIgnoreCase(u.email)).findFirst()
				.orElse(null);
	}

	public synchronized Collection<User> users() {
		return new ArrayList<>(users.values());
	}

	/** Opens a session for the user and returns its id (the JSESSIONID cookie value). */
	public synchronized String newSession(User u) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		String id = HexFormat.of().withUpperCase().formatHex(b);
		sessions.put(id, u.uuid);
		return id;
	}

	/** The user of a session id, or null when the id is unknown. */
	public synchronized User sessionUser(String sessionId) {
		return sessionId == null ? null : userById(sessions.get(sessionId));
	}
}
