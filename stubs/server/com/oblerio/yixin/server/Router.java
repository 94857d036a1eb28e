/*
 * Stand-in for the app's backend (test code): the one registry of endpoints. Gateway operations
 * are keyed "service.method" (/Gateway/a?service=S&method=M, either order, case-insensitive);
 * plain paths are patterns whose {name} parts match one path segment, e.g.
 * "/clinicCase/{caseId}/confirmClinic/{clinicId}.do". A route needs a signed-in user unless
 * it is marked open(); any HTTP method reaches it.
 */
package com.oblerio.yixin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Router {
	public static final String GATEWAY = "/Gateway/a";

	/** Handles one request; may throw Reply.Failure to answer with a code and a message. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	public static final class Route {
		final String key;
		final Endpoint endpoint;
		private final Pattern pattern;
		private final List<String> names = new ArrayList<>();
		boolean open;
		boolean unlocked;

		private Route(String key, Endpoint endpoint, boolean isPath) {
			this.key = key;
			this.endpoint = endpoint;
			if (!isPath) {
				pattern = null;
				return;
			}
			StringBuilder re = new StringBuilder();
			Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(key);
			int last = 0;
			while (m.find()) {
				re.append(Pattern.quote(key.substring(last, m.start()))).append("([^/]*)");
				names.add(m.group(1));
				last = m.end();
			}
			re.append(Pattern.quote(key.substring(last)));
			pattern = Pattern.compile(re.toString());
		}

		/** No session needed (login, register, version check, ...). */
		public Route open() {
			open = true;
			return this;
		}

		/** Runs without the store lock, for a handler that waits (e.g. a long poll); it must lock itself. */
		public Route unlocked() {
			unlocked = true;
			return this;
		}
	}

	/** A route found for a request, with the path segments its pattern named. */
	record Match(Route route, Map<String, String> pathIds) {
	}

	private final Map<String, Route> gateway = new LinkedHashMap<>();
	private final Map<String, Route> literals = new LinkedHashMap<>();
	private final List<Route> patterns = new ArrayList<>();

	/** Registers a Gateway operation, e.g. api("user.dologin", ...). */
	public Route api(String serviceMethod, Endpoint endpoint) {
		Route r = new Route(serviceMethod, endpoint, false);
		if (gateway.put(serviceMethod.toLowerCase(Locale.ROOT), r) != null) {
			throw new IllegalStateException("registered twice: " + serviceMethod);
		}
		return r;
	}

	/** Registers a plain path, e.g. path("/app/group/detail/{groupId}.htm", ...). */
	public Route path(String pattern, Endpoint endpoint) {
		Route r = new Route(pattern, endpoint, true);
		boolean taken = pattern.contains("{") ? patterns.stream().anyMatch(p -> p.key.equals(pattern))
				: literals.containsKey(pattern);
		if (taken) {
			throw new IllegalStateException("registered twice: " + pattern);
		}
		if (pattern.contains("{")) {
			patterns.add(r);
		} else {
			literals.put(pattern, r);
		}
		return r;
	}

	/** The Gateway route for service and method, or null. */
	Route gateway(String service, String method) {
		if (service == null || method == null) {
			return null;
		}
		return gateway.get((service + "." + method).toLowerCase(Locale.ROOT));
	}

	/**
	 * The route for a raw (still percent-encoded) path: literal paths first, then patterns in the
	 * order registered; then the same with repeated slashes collapsed ("/app/page/doctor//7.htm").
	 */
	Match find(String rawPath) {
		Match m = findExact(rawPath);
		String collapsed = rawPath.replaceAll("/{2,}", "/");
		return m != null || collapsed.equals(rawPath) ? m : findExact(collapsed);
	}

	private Match findExact(String rawPath) {
		Route r = literals.get(rawPath);
		if (r == null) {
			r = literals.get(Codec.decode(rawPath, false));
		}
		if (r != null) {
			return new Match(r, Map.of());
		}
		for (Route p : patterns) {
			Matcher m = p.pattern.matcher(rawPath);
			if (m.matches()) {
				Map<String, String> ids = new LinkedHashMap<>();
				for (int i = 0; i < p.names.size(); i++) {
					ids.put(p.names.get(i), Codec.decode(m.group(i + 1), false));
				}
				return new Match(p, ids);
			}
		}
		return null;
	}
}
