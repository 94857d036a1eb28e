/*
 * Stand-in for the app's backend (test code): one reply. By default a JSON object with an
 * integer resultCode and a resultMessage ("" on success), sent with HTTP 200 as
 * application/json;charset=UTF-8; or raw bytes with their own content type (XML, files).
 */
package com.oblerio.yixin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;

import com.google.gson.Gson;

public final class Reply {
	static final String JSON_TYPE = "application/json;charset=UTF-8";
	private static final Gson GSON = new Gson(); // null values are left out

	/** Thrown by a handler to answer with a failure code and a (Chinese) message. */
	public static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	int status = 200;
	private final Map<String, Object> json;
	private final byte[] raw;
	private final String contentType;
	final List<String[]> headers = new ArrayList<>();

	private Reply(Map<String, Object> json, byte[] raw, String contentType) {
		this.json = json;
		this.raw = raw;
		this.contentType = contentType;
	}

	/** {resultCode: 0, resultMessage: ""}; add payload keys with put. */
	public static Reply ok() {
		return fail(0, "");
	}

	/** {resultCode: code, resultMessage: message}. */
	public static Reply fail(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultCode", code);
		m.put("resultMessage", message == null ? "" : message);
		return new Reply(m, null, JSON_TYPE);
	}

	/** Bytes as they are, e.g. an XML document or a stored file. */
	public static Reply raw(String contentType, byte[] bytes) {
		return new Reply(null, bytes, contentType);
	}

	static Reply notFound(String what) {
		Reply r = fail(404, "接口不存在: " + what);
		r.status = 404;
		return r;
	}

	/** Adds a payload key; a null value is left out of the JSON. */
	public Reply put(String key, Object value) {
		json.put(key, value);
		return this;
	}

	/** Adds every key of a map at the top level (e.g. a model's fields flat next to resultCode). */
	public Reply putAll(Map<String, ?> values) {
		json.putAll(values);
		return this;
	}

	public Reply header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	/** The resultCode, or null for a raw reply. */
	public Integer resultCode() {
		return json == null ? null : (Integer) json.get("resultCode");
	}

	String contentType() {
		return contentType;
	}

	byte[] body() {
		return raw != null ? raw : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
	}
}
