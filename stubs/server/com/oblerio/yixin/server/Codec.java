/*
 * Stand-in for the app's backend (test code): how the app's requests are encoded. Query strings
 * and form bodies (including the raw, not URL-encoded "data={json}" bodies that the app posts as
 * x-www-form-urlencoded), percent-decoding that tolerates raw UTF-8, multipart/form-data bodies,
 * and lenient JSON for the "data" parameter.
 */
package com.oblerio.yixin.server;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

final class Codec {
	private Codec() {
	}

	/**
	 * Parses "k=v&k2=v2" (a raw query or a form body, as an ISO-8859-1 byte string) into
	 * params; a repeated key keeps its last value. A value that starts with a raw '{' or '[' is the app's unencoded JSON (see
	 * RequestParams.toString()): it runs to its matching bracket, whatever '&', '+' or '%' it
	 * holds, and is taken as it is.
	 */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		int i = 0, n = s.length();
		while (i < n) {
			int eq = s.indexOf('=', i), amp = s.indexOf('&', i);
			if (eq < 0 || (amp >= 0 && amp < eq)) { // a key without value
				int end = amp < 0 ? n : amp;
				if (end > i) {
					into.put(decode(s.substring(i, end), true), "");
				}
				i = end + 1;
				continue;
			}
			String key = decode(s.substring(i, eq), true);
			int v = eq + 1;
			int end;
			String value;
			if (v < n && (s.charAt(v) == '{' || s.charAt(v) == '[')) {
				int next = s.indexOf('&', jsonEnd(s, v)); // the value ends at the first '&' after the JSON
				end = next < 0 ? n : next;
				value = decode(s.substring(v, end), false, false);
			} else {
				end = amp < 0 ? n : amp;
				value = decode(s.substring(v, end), true);
			}
			into.put(key, value);
			i = end + 1;
		}
	}

	/** Index just past the bracket that closes the one at start (or the end of s). */
	private static int jsonEnd(String s, int start) {
		int depth = 0;
		boolean inString = false;
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{' || c == '[') {
				depth++;
			} else if ((c == '}' || c == ']') && --depth == 0) {
				return i + 1;
			}
		}
		return s.length();
	}

	/**
	 * Percent-decodes as UTF-8; a malformed escape stays literal. Characters 0x80-0xFF are taken
	 * as bytes (the HTTP server reads raw request bytes as ISO-8859-1), so raw UTF-8 survives.
	 */
	static String decode(String s, boolean plusIsSpace) {
		return decode(s, plusIsSpace, true);
	}

	/** As above; without percent, only the ISO-8859-1 byte string is read back as UTF-8. */
	private static String decode(String s, boolean plusIsSpace, boolean percent) {
		if (s.indexOf('%') < 0 && s.indexOf('+') < 0 && s.chars().allMatch(c -> c < 0x80)) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (percent && c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plusIsSpace) {
				out.write(' ');
			} else if (c < 0x100) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	/**
	 * Parses "data" leniently (unquoted keys and values, single quotes). Null or blank gives an
	 * empty object; text that is not JSON throws IllegalArgumentException.
	 */
	static JsonElement parseJson(String text) {
		if (text == null || text.isBlank()) {
			return new JsonObject();
		}
		try {
			JsonReader reader = new JsonReader(new StringReader(text));
			reader.setStrictness(Strictness.LENIENT);
			JsonElement e = JsonParser.parseReader(reader);
			if (reader.peek() != JsonToken.END_DOCUMENT) {
				throw new IllegalArgumentException("trailing text");
			}
			return e;
		} catch (Exception e) {
			throw new IllegalArgumentException("data is not JSON: " + e.getMessage(), e);
		}
	}

	/** The boundary parameter of a multipart Content-Type, or null. */
	static String boundary(String contentType) {
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.regionMatches(true, 0, "boundary=", 0, 9)) {
				String b = p.substring(9);
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		return null;
	}

	/** Splits a multipart/form-data body into its parts. */
	static List<Request.Part> parseMultipart(byte[] body, String boundary) {
		List<Request.Part> parts = new ArrayList<>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLine(body, start);
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			Request.Part part = readPart(body, start, end);
			if (part != null) {
				parts.add(part);
			}
			pos = next;
		}
		return parts;
	}

	private static Request.Part readPart(byte[] body, int start, int end) {
		Map<String, String> headers = new LinkedHashMap<>();
		int i = start;
		while (i < end) {
			int eol = indexOf(body, new byte[] { '\n' }, i);
			if (eol < 0 || eol > end) {
				eol = end;
			}
			String line = new String(body, i, eol - i, StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
			i = eol + 1;
			if (line.isEmpty()) {
				break;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String disposition = headers.getOrDefault("content-disposition", "");
		String name = dispositionParam(disposition, "name");
		if (name == null) {
			return null;
		}
		byte[] bytes = new byte[Math.max(0, end - i)];
		System.arraycopy(body, Math.min(i, end), bytes, 0, bytes.length);
		return new Request.Part(name, dispositionParam(disposition, "filename"), headers.get("content-type"), bytes);
	}

	private static String dispositionParam(String disposition, String key) {
		for (String p : disposition.split(";")) {
			p = p.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return decode(v, false);
			}
		}
		return null;
	}

	private static int skipLine(byte[] b, int i) {
		while (i < b.length && b[i] != '\n') {
			i++;
		}
		return i + 1;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
