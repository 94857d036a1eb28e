/*
 * Stand-in for the app's backend (test code): one request as the handlers see it. Plain
 * parameters (query, form body and multipart text fields merged), the "data" JSON, the ids taken
 * from the path, uploaded files, and the session's user.
 */
package com.oblerio.yixin.server;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Request {
	/** One part of a multipart body; filename is null for a plain text field. */
	public record Part(String name, String filename, String contentType, byte[] bytes) {
		public String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	public final String method;
	/** Decoded path without ";jsessionid=...", e.g. "/Gateway/a" or "/user/changePasswordFromMobile.do". */
	public final String path;
	final Map<String, String> params;
	final List<Part> parts;
	final String sessionId;
	final User user;
	JsonElement data;
	Map<String, String> pathIds = Collections.emptyMap();
	/** The Host header as sent (e.g. "127.0.0.1:40123"), or null. */
	String host;

	Request(String method, String path, Map<String, String> params, List<Part> parts, String sessionId,
			User user) {
		this.method = method;
		this.path = path;
		this.params = params;
		this.parts = parts;
		this.sessionId = sessionId;
		this.user = user;
	}

	/** A plain query/form parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	/** The "data" JSON as an object (empty when absent or not an object). */
	public JsonObject data() {
		return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
	}

	/** The "data" JSON as sent (object, array or primitive); an empty object when absent. */
	public JsonElement dataElement() {
		return data;
	}

	/**
	 * A value by name: from "data" first, else from the plain parameters; null when absent or
	 * JSON null. Numbers, booleans and unquoted words come back as their text, objects and arrays as JSON.
	 */
	public String str(String name) {
		JsonElement e = data().get(name);
		if (e != null && !e.isJsonNull()) {
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		return params.get(name);
	}

	/** Like str, but trimmed, and a blank value fails the request with resultCode -1 and the message. */
	public String required(String name, String messageIfMissing) {
		String v = str(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Reply.Failure(-1, messageIfMissing);
		}
		return v.trim();
	}

	/** An integer by name (see str), or def when absent or not a number. */
	public int integer(String name, int def) {
		String v = str(name);
		try {
			return v == null ? def : (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A path segment named in the route's pattern, e.g. id("groupId") for "/app/group/detail/{groupId}.htm". */
	public String id(String name) {
		return pathIds.get(name);
	}

	/** The uploaded file part with this field name (first if several), or null. */
	public Part part(String name) {
		for (Part p : parts) {
			if (p.filename() != null && p.name().equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** Every uploaded file part, in body order. */
	public List<Part> files() {
		return parts.stream().filter(p -> p.filename() != null).toList();
	}

	/**
	 * "http://" + the Host header the app sent, without a trailing slash (e.g.
	 * "http://127.0.0.1:40123"): the root for absolute image and file URLs this server serves.
	 */
	public String baseUrl() {
		return "http://" + (host == null || host.isBlank() ? "127.0.0.1" : host.trim());
	}

	/** The signed-in user, or null (never null in a handler of a route that needs login). */
	public User user() {
		return user;
	}
}
