/*
 * Stand-in for the app's backend (test code): the pictures the profile area serves. Uploaded
 * avatars are kept in memory as uploaded; the default avatar and the seed pictures ("seed-*" in
 * seed.json) are a small placeholder PNG. All are served at /img/{name} (a "!feed"-style suffix
 * is ignored) under the host the app used, so URLs are absolute: http://<host>/img/<name>.
 * One instance per Store (of(store)); used under the store lock.
 */
package com.oblerio.yixin.server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class Images {
	/** A 32x32 grey-blue PNG. */
	static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAK0lEQVR42mM4c+0BTRHDqAWjFoxaMGrBqAWjFoxaMGrBqAWjFoxaMFQsAADMfQiXU3ojtQAAAABJRU5ErkJggg==");
	static final String DEFAULT_AVATAR = "default-avatar.png";

	private record Stored(String contentType, byte[] bytes) {
	}

	private static final Map<Store, Images> ALL = new WeakHashMap<>();

	private final Map<String, Stored> files = new LinkedHashMap<>();

	private Images() {
	}

	static Images of(Store store) {
		synchronized (ALL) {
			return ALL.computeIfAbsent(store, s -> new Images());
		}
	}

	/** The absolute URL of a picture name (or of an already absolute URL, returned as it is); null stays null. */
	static String url(Request req, String name) {
		if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return req.baseUrl() + (name.startsWith("/") ? name : "/img/" + name);
	}

	static String defaultAvatar(Request req) {
		return url(req, DEFAULT_AVATAR);
	}

	/** Keeps an uploaded picture and returns its absolute URL. */
	String save(Request req, String prefix, Request.Part part) {
		String type = part.contentType() == null ? "" : part.contentType().trim().toLowerCase(Locale.ROOT);
		if (!type.startsWith("image/")) { // e.g. application/octet-stream: look at the bytes
			byte[] b = part.bytes();
			type = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png"
					: b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? "image/gif" : "image/jpeg";
		}
		String ext = type.contains("png") ? ".png" : type.contains("gif") ? ".gif" : ".jpg";
		String name = prefix + "-" + System.currentTimeMillis() % 100000 + "-" + files.size() + ext;
		files.put(name, new Stored(type, part.bytes()));
		return url(req, name);
	}

	/** GET /img/{name}: the stored picture, the placeholder for default and seed pictures, else 404. */
	Reply serve(Request req) {
		String name = req.id("name");
		int bang = name == null ? -1 : name.indexOf('!');
		if (bang >= 0) {
			name = name.substring(0, bang);
		}
		Stored s = name == null ? null : files.get(name);
		if (s != null) {
			return Reply.raw(s.contentType(), s.bytes());
		}
		if (name != null && (name.startsWith("default") || name.startsWith("seed-"))) {
			return Reply.raw("image/png", PLACEHOLDER);
		}
		return Reply.notFound("/img/" + name);
	}
}
