/*
 * Stand-in for the app's backend server, which can't be had (test code, also runnable alone).
 * A JDK HttpServer on 127.0.0.1 that turns each request into a Request, finds its route in the
 * Router, checks the JSESSIONID session and sends the handler's Reply. Features register their
 * endpoints in the constructor; tests use start/url/stop and the getters below.
 */
package com.oblerio.yixin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	private static final Pattern JSESSIONID_IN_PATH = Pattern.compile("(?i);jsessionid=([^;/?]*)");

	private final Store store = new Store();
	private final Router router = new Router();
	private final Chat chat = new Chat(store);
	private final Questions questions = new Questions(store);
	private final Doctors doctors;
	private final HttpServer server;
	private final ExecutorService executor;

	private StubServer(int port) throws IOException {
		new Accounts(store).register(router);
		new AppSupport(store).register(router);
		chat.register(router);
		new Profiles(store).register(router);
		new Friends(store, chat).register(router);
		new QrCodes(store).register(router);
		new Notices(store).register(router);
		new Feeds(store).register(router);
		new News(store).register(router);
		new HealthRecords(store).register(router);
		new Files(store).register(router);
		new Groups(store, chat).register(router);
		questions.register(router);
		doctors = new Doctors(store, chat);
		doctors.register(router);

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.chat.listen(0);
		s.server.start();
		return s;
	}

	/** The base URL for the app's yixin.server property, e.g. "http://127.0.0.1:40123" (no trailing slash). */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * The chat server's URL for the app's yixin.chat property, e.g. "http://127.0.0.1:40124/";
	 * the io.socket stand-in connects to its host and port.
	 */
	public String chatUrl() {
		return chat.url();
	}

	public void stop() {
		chat.stop();
		server.stop(0);
		executor.shutdownNow();
	}

	/** Runs the server alone: port from args[0], default 8080. */
	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("服务器替身已启动: " + s.url());
		System.out.println("聊天服务器替身已启动: " + s.chatUrl());
	}

	// ---- for tests ----

	public Store store() {
		return store;
	}

	/** The chat rooms and their messages (rooms for groups and consultations: Chat.openRoom). */
	public Chat chat() {
		return chat;
	}

	/** The last SMS code sent to this phone (also printed on the console), or null. */
	public String lastSmsCode(String phone) {
		synchronized (store) {
			Store.SmsCode c = store.smsCodes.get(phone);
			return c == null ? null : c.code();
		}
	}

	/** A friend request from one user to another, waiting for an answer (as user.addFriendRequest makes). */
	public void friendRequest(String fromUuid, String toUuid) {
		synchronized (store) {
			FriendBook.of(store).ask(fromUuid, toUuid);
		}
	}

	/** The users whose friend requests to this user wait for an answer. */
	public List<String> pendingFriendRequests(String toUuid) {
		synchronized (store) {
			List<String> from = new ArrayList<>();
			for (FriendBook.Ask a : FriendBook.of(store).pendingTo(toUuid)) {
				from.add(a.from);
			}
			return from;
		}
	}

	/** Makes two users friends (as an accepted request does). */
	public void befriend(String a, String b) {
		synchronized (store) {
			FriendBook.of(store).befriend(a, b);
		}
	}

	/** A personal feed posted by the user (as feed.add stores it); its feed id. */
	public String post(String uuid, String content) {
		synchronized (store) {
			return String.valueOf(FeedBook.of(store).add("personal", uuid, uuid, content).id);
		}
	}

	/** A question that the user asked on these topics (as q/api/createQuestion stores it); its id. */
	public String question(String uuid, String title, String content, Integer... topicIds) {
		synchronized (store) {
			return questions.add(uuid, title, content, java.util.Arrays.asList(topicIds)).id;
		}
	}

	/** The names of the topics that the user follows (q/api/followTopic), in follow order. */
	public List<String> followedTopics(String uuid) {
		synchronized (store) {
			return questions.followedTopicNames(uuid);
		}
	}

	/**
	 * The billing stand-in reports a case of the order wizard, bound to a doctor, paid (nothing
	 * else pays): the case is paid, and the app's payment of it succeeds.
	 */
	public void markPaid(int caseId) {
		synchronized (store) {
			doctors.markCasePaid(caseId);
		}
	}

	/** The billing stand-in has the user's payment for the next order of this follow-up service product. */
	public void markPaid(String uuid, int clinicId, int productId) {
		synchronized (store) {
			doctors.markOrderPaid(uuid, clinicId, productId);
		}
	}

	public List<Store.CrashReport> crashReports() {
		synchronized (store) {
			return new ArrayList<>(store.crashReports);
		}
	}

	public List<Store.Feedback> feedbacks() {
		synchronized (store) {
			return new ArrayList<>(store.feedbacks);
		}
	}

	/** The mails the server would have sent (password reset), oldest first. */
	public List<Store.Mail> mails() {
		synchronized (store) {
			return new ArrayList<>(store.mails);
		}
	}

	/**
	 * The document served at /mobile/ver/version_healthy.xml; null goes back to the file named by
	 * the system property stub.versionFile, else to "no newer version" (versionCode 1).
	 */
	public void setVersionXml(String xml) {
		store.versionXml = xml;
	}

	// ---- one exchange ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			Reply reply;
			try {
				reply = serve(ex);
			} catch (Throwable t) {
				t.printStackTrace();
				reply = Reply.fail(-1, "服务器内部错误");
			}
			byte[] body = reply.body();
			ex.getResponseHeaders().set("Content-Type", reply.contentType());
			for (String[] h : reply.headers) {
				ex.getResponseHeaders().add(h[0], h[1]);
			}
			ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
		}
	}

	private Reply serve(HttpExchange ex) throws Exception {
		URI uri = ex.getRequestURI();
		String rawPath = uri.getRawPath() == null ? "/" : uri.getRawPath();
		String urlSession = null;
		Matcher js = JSESSIONID_IN_PATH.matcher(rawPath);
		if (js.find()) {
			urlSession = js.group(1);
			rawPath = js.replaceAll("");
		}

		// Query and body are read as ISO-8859-1 "byte strings"; Codec decodes them as UTF-8.
		Map<String, String> params = new LinkedHashMap<>();
		Codec.parseForm(uri.getRawQuery(), params);
		byte[] body = ex.getRequestBody().readAllBytes();
		List<Request.Part> parts = List.of();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
		String boundary = type.startsWith("multipart/") ? Codec.boundary(ex.getRequestHeaders().getFirst("Content-Type")) : null;
		if (boundary != null) {
			parts = Codec.parseMultipart(body, boundary);
			for (Request.Part p : parts) {
				if (p.filename() == null) {
					params.put(p.name(), p.text());
				}
			}
		} else if (type.contains("json") && body.length > 0) {
			params.put("data", new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0) {
			Codec.parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
		}

		String sessionId = sessionCookie(ex.getRequestHeaders().get("Cookie"));
		if (store.sessionUser(sessionId) == null && urlSession != null) {
			sessionId = urlSession;
		}
		User user = store.sessionUser(sessionId);
		Request req = new Request(ex.getRequestMethod(), Codec.decode(rawPath, false), params, parts, sessionId, user);
		req.host = ex.getRequestHeaders().getFirst("Host");

		Router.Match match;
		String name;
		if (rawPath.equals(Router.GATEWAY)) {
			name = params.get("service") + "." + params.get("method");
			Router.Route r = router.gateway(params.get("service"), params.get("method"));
			match = r == null ? null : new Router.Match(r, Map.of());
		} else {
			name = req.path;
			match = router.find(rawPath);
		}
		if (match == null) {
			log(req.method + " " + name + " -> 404 (未实现)");
			return Reply.notFound(name);
		}
		Reply reply = run(match, req);
		Integer code = reply.resultCode();
		log(req.method + " " + name + " -> " + (code != null ? code : reply.contentType()));
		return reply;
	}

	private Reply run(Router.Match match, Request req) throws Exception {
		req.pathIds = match.pathIds();
		try {
			req.data = Codec.parseJson(req.param("data"));
		} catch (IllegalArgumentException e) {
			return Reply.fail(-1, "请求数据格式错误");
		}
		Router.Route route = match.route();
		if (!route.open && req.user() == null) {
			return Reply.fail(7, "登录已过期，请重新登录");
		}
		try {
			if (route.unlocked) {
				return route.endpoint.handle(req);
			}
			synchronized (store) {
				return route.endpoint.handle(req);
			}
		} catch (Reply.Failure f) {
			return Reply.fail(f.code, f.getMessage());
		}
	}

	/** The JSESSIONID cookie that names a live session (else the first one), or null. */
	private String sessionCookie(List<String> headers) {
		String first = null;
		for (String header : headers == null ? List.<String>of() : headers) {
			for (String c : header.split("[;,]")) {
				int eq = c.indexOf('=');
				if (eq > 0 && c.substring(0, eq).trim().equalsIgnoreCase("JSESSIONID")) {
					String v = c.substring(eq + 1).trim().replace("\"", "");
					if (store.sessionUser(v) != null) {
						return v;
					}
					first = first == null ? v : first;
				}
			}
		}
		return first;
	}

	static void log(String line) {
		System.out.println("[服务器替身] " + line);
	}
}
