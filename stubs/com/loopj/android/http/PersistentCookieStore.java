/*
 * Stand-in for the patched android-async-http (loopj) library: a java.net.CookieStore kept in
 * memory and saved in the SharedPreferences file "CookiePrefsFile", so that a session outlives a
 * restart of the app.
 */
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cookies are keyed by name, domain and path; a cookie with max-age 0 removes its key. Session
 * cookies (no max-age) are saved too. Cookies are stored as version 0 (Netscape) cookies, so
 * that the Cookie header carries plain name=value pairs.
 */
public class PersistentCookieStore implements CookieStore {
	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_KEY_PREFIX = "cookie_";

	private final SharedPreferences mPrefs;
	private final Map<String, Entry> mCookies = new LinkedHashMap<String, Entry>();

	/** A cookie with the host it came from and the time it expires (-1: end of session). */
	private static class Entry {
		final HttpCookie cookie;
		final String originHost;
		final String originScheme;
		final long expiresAt;

		Entry(HttpCookie cookie, String originHost, String originScheme, long expiresAt) {
			this.cookie = cookie;
			this.originHost = originHost;
			this.originScheme = originScheme;
			this.expiresAt = expiresAt;
		}

		boolean hasExpired(long now) {
			return expiresAt >= 0 && now >= expiresAt;
		}
	}

	public PersistentCookieStore(Context context) {
		mPrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
		load();
	}

	@Override
	public synchronized void add(URI uri, HttpCookie cookie) {
		if (cookie == null) {
			throw new NullPointerException("cookie is null");
		}
		String host = uri != null && uri.getHost() != null ? uri.getHost().toLowerCase() : null;
		String scheme = uri != null && uri.getScheme() != null ? uri.getScheme() : "http";
		// Unlike the JDK's in-memory java.net.CookieStore, which stores the cookie it is given
		// unchanged, this stub alters the caller's HttpCookie object: it fills in the domain from
		// the URI's host when none is set, sets the path to "/" when none is set, and always
		// forces version 0.
		if (cookie.getDomain() == null && host != null) {
			cookie.setDomain(host);
		}
		if (cookie.getPath() == null) {
			cookie.setPath("/");
		}
		cookie.setVersion(0);
		String key = keyOf(cookie);
		SharedPreferences.Editor editor = mPrefs.edit();
		if (cookie.getMaxAge() == 0) {
			mCookies.remove(key);
			editor.remove(COOKIE_KEY_PREFIX + key);
		} else {
			long expiresAt = cookie.getMaxAge() < 0 ? -1
					: System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
			Entry entry = new Entry(cookie, host, scheme, expiresAt);
			mCookies.put(key, entry);
			editor.putString(COOKIE_KEY_PREFIX + key, encode(entry));
		}
		editor.apply();
	}

	/**
	 * The unexpired cookies for the host of uri: host-only cookies of that host and domain
	 * cookies whose domain matches it. Path and secure flag are left to the CookieManager.
	 */
	@Override
	public synchronized List<HttpCookie> get(URI uri) {
		if (uri == null) {
			throw new NullPointerException("uri is null");
		}
		removeExpired();
		List<HttpCookie> result = new ArrayList<HttpCookie>();
		String host = uri.getHost();
		if (host == null) {
			return result;
		}
		for (Entry e : mCookies.values()) {
			String domain = e.cookie.getDomain();
			if (host.equalsIgnoreCase(e.originHost) || host.equalsIgnoreCase(domain)
					|| (domain != null && HttpCookie.domainMatches(domain, host))) {
				result.add(e.cookie);
			}
		}
		return result;
	}

	@Override
	public synchronized List<HttpCookie> getCookies() {
		removeExpired();
		List<HttpCookie> result = new ArrayList<HttpCookie>();
		for (Entry e : mCookies.values()) {
			result.add(e.cookie);
		}
		return result;
	}

	@Override
	public synchronized List<URI> getURIs() {
		removeExpired();
		Set<URI> uris = new LinkedHashSet<URI>();
		for (Entry e : mCookies.values()) {
			if (e.originHost != null) {
				try {
					uris.add(new URI(e.originScheme, e.originHost, null, null));
				} catch (URISyntaxException ex) {
					// not a usable host
				}
			}
		}
		return new ArrayList<URI>(uris);
	}

	@Override
	public synchronized boolean remove(URI uri, HttpCookie cookie) {
		if (cookie == null) {
			throw new NullPointerException("cookie is null");
		}
		String key = keyOf(cookie);
		if (mCookies.remove(key) == null) {
			return false;
		}
		mPrefs.edit().remove(COOKIE_KEY_PREFIX + key).apply();
		return true;
	}

	@Override
	public synchronized boolean removeAll() {
		boolean had = !mCookies.isEmpty();
		mCookies.clear();
		SharedPreferences.Editor editor = mPrefs.edit();
		for (String k : mPrefs.getAll().keySet()) {
			if (k.startsWith(COOKIE_KEY_PREFIX)) {
				editor.remove(k);
			}
		}
		editor.apply();
		return had;
	}

	/** Forgets every cookie, in memory and on disk. */
	public void clear() {
		removeAll();
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = null;
		for (Iterator<Map.Entry<String, Entry>> it = mCookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Entry> me = it.next();
			if (me.getValue().hasExpired(now)) {
				it.remove();
				if (editor == null) {
					editor = mPrefs.edit();
				}
				editor.remove(COOKIE_KEY_PREFIX + me.getKey());
			}
		}
		if (editor != null) {
			editor.apply();
		}
	}

	private void load() {
		long now = System.currentTimeMillis();
		for (Map.Entry<String, ?> pe : mPrefs.getAll().entrySet()) {
			if (!pe.getKey().startsWith(COOKIE_KEY_PREFIX) || !(pe.getValue() instanceof String)) {
				continue;
			}
			Entry e = decode((String) pe.getValue(), now);
			if (e != null && !e.hasExpired(now)) {
				mCookies.put(keyOf(e.cookie), e);
			}
		}
	}

	private static String keyOf(HttpCookie cookie) {
		String domain = cookie.getDomain() == null ? "" : cookie.getDomain().toLowerCase();
		String path = cookie.getPath() == null ? "/" : cookie.getPath();
		return cookie.getName() + "|" + domain + "|" + path;
	}

	private static String encode(Entry e) {
		try {
			JSONObject o = new JSONObject();
			o.put("name", e.cookie.getName());
			o.put("value", e.cookie.getValue());
			o.put("domain", e.cookie.getDomain());
			o.put("path", e.cookie.getPath());
			o.put("secure", e.cookie.getSecure());
			o.put("httpOnly", e.cookie.isHttpOnly());
			o.put("originHost", e.originHost);
			o.put("originScheme", e.originScheme);
			o.put("expiresAt", e.expiresAt);
			return o.toString();
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static Entry decode(String s, long now) {
		try {
			JSONObject o = new JSONObject(s);
			HttpCookie c = new HttpCookie(o.getString("name"), o.optString("value", ""));
			c.setVersion(0);
			if (o.has("domain")) {
				c.setDomain(o.getString("domain"));
			}
			if (o.has("path")) {
				c.setPath(o.getString("path"));
			}
			c.setSecure(o.optBoolean("secure"));
			c.setHttpOnly(o.optBoolean("httpOnly"));
			long expiresAt = o.optLong("expiresAt", -1);
			if (expiresAt >= 0) {
				c.setMaxAge(Math.max(1, (expiresAt - now) / 1000));
			}
			String host = o.has("originHost") ? o.getString("originHost") : null;
			return new Entry(c, host, o.optString("originScheme", "http"), expiresAt);
		} catch (JSONException ex) {
			return null;
		} catch (IllegalArgumentException ex) {
			return null;
		}
	}
}
