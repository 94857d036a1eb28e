/*
 * Stand-in for the app's backend (test code): questions, answers and topics (notes/api.md 4.H).
 * Users ask questions (title, text with [pic:<url>!feed:pic] pictures, 1-5 topics of the seed
 * catalogue "topics"), answer them, follow questions and topics. Answers by doctor accounts carry
 * the doctor's role and id (seed "doctors"). Replies use the app's YugeQuestion / YugeAnswer /
 * YugeQuestionCatalog / Topic keys.
 */
package com.oblerio.yixin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Holds questions, answers and each user's followed topic ids in in-memory maps, while the topic
 * catalogue and doctors are read from the seed once, at construction. register binds each URL to a
 * handler. The list, topic and search handlers all go through page, which filters the questions,
 * orders them by lastActivity (the newest answer's time, else the creation time) and returns at
 * most 20 from the lastCount offset. detail walks the answers from the newest. Unknown question or
 * topic ids end a request by throwing Reply.Failure from question or topic. answerJson adds a seed
 * doctor's data when the author's doctorId matches one.
 */
final class Questions {
	private static final int PAGE = 20;
	private static final int MAX_TITLE = 100;
	private static final int MAX_CONTENT = 3000;
	private static final int MAX_TOPICS = 5;
	private static final Pattern PIC = Pattern.compile("\\[pic:(.*?):pic\\]");

	static final class Question {
		final String id;
		final String author;
		final long time;
		String title;
		String rawContent;
		final List<Integer> topics = new ArrayList<>();
		final Set<String> followers = new LinkedHashSet<>();
		final List<Answer> answers = new ArrayList<>(); // oldest first
		long readers;
		long modified;

		Question(String id, String author, long time) {
			this.id = id;
			this.author = author;
			this.time = time;
			this.modified = time;
		}

		long lastActivity() {
			return answers.isEmpty() ? time : Math.max(time, answers.get(answers.size() - 1).time);
		}
	}

	private record Answer(String id, String questionId, String author, String content, long time) {
	}

	private record TopicInfo(int id, String name, String catalog) {
	}

	private final Store store;
	private final Map<Integer, TopicInfo> topics = new LinkedHashMap<>();
	/** doctorId -> seed doctor */
	private final Map<String, JsonObject> doctors = new LinkedHashMap<>();
	private final Map<String, Question> questions = new LinkedHashMap<>(); // in creation order
	/** uuid -> followed topic ids, in follow order */
	private final Map<String, Set<Integer>> followedTopics = new LinkedHashMap<>();

	Questions(Store store) {
		this.store = store;
		for (JsonElement e : store.seedList("topics")) {
			JsonObject o = e.getAsJsonObject();
			int id = o.get("topicId").getAsInt();
			topics.put(id, new TopicInfo(id, o.get("topicName").getAsString(),
					o.has("catalogName") ? o.get("catalogName").getAsString() : "其他"));
		}
		for (JsonElement e : store.seedList("doctors")) {
			JsonObject o = e.getAsJsonObject();
			doctors.put(o.get("doctorId").getAsString(), o);
		}
	}

	void register(Router router) {
		router.path("/app/question/list/{type}.htm", this::list);
		router.path("/app/question/topic/{topicId}.htm", this::topicQuestions);
		router.path("/app/question/query.htm", this::search);
		router.path("/app/question/detail/{questionId}.htm", this::detail);
		router.path("/app/question/topic.htm", this::catalog);
		router.path("/app/question/mytopic.htm", this::myTopics);
		router.path("/q/api/followTopic.htm", this::followTopic);
		router.path("/q/api/cancelFollowTopic.htm", this::cancelFollowTopic);
		router.path("/q/api/followQuestion.htm", this::followQuestion);
		router.path("/q/api/cancelFollowQuestion.htm", this::cancelFollowQuestion);
		router.path("/q/api/createQuestion.htm", this::create);
		router.path("/q/api/createAnswer.htm", this::answer);
	}

	// ---- lists ----

	/** H1 POST lastCount=<offset>: init (all), my_create, my_answer, my_follow, mytopic; newest activity first. */
	private Reply list(Request req) {
		String me = req.user().uuid;
		String type = req.id("type");
		Predicate<Question> filter = switch (type) {
		case "init" -> q -> true;
		case "my_create" -> q -> q.author.equals(me);
		case "my_answer" -> q -> q.answers.stream().anyMatch(a -> a.author.equals(me));
		case "my_follow" -> q -> q.followers.contains(me);
		case "mytopic" -> q -> q.topics.stream().anyMatch(myTopicIds(me)::contains);
		default -> null;
		};
		if (filter == null) {
			return Reply.fail(-1, "未知的问题列表类型: " + type);
		}
		return Reply.ok().put("question", page(req, filter));
	}

	/** H2 GET lastCount=<offset>: the questions of one topic, as "questions". */
	private Reply topicQuestions(Request req) {
		int topicId = number(req.id("topicId"));
		if (!topics.containsKey(topicId)) {
			return Reply.fail(-1, "话题不存在").put("questions", List.of());
		}
		return Reply.ok().put("topicId", topicId).put("topicName", topics.get(topicId).name())
				.put("questions", page(req, q -> q.topics.contains(topicId)));
	}

	/** H3 GET keywords=<words>&lastCount=<offset>: questions whose title or text holds every word. */
	private Reply search(Request req) {
		String keywords = req.str("keywords");
		if (keywords == null || keywords.isBlank()) {
			return Reply.fail(-1, "请输入搜索内容");
		}
		String[] words = keywords.trim().toLowerCase(Locale.ROOT).split("\\s+");
		return Reply.ok().put("question", page(req, q -> {
			String text = (q.title + " " + plainText(q.rawContent)).toLowerCase(Locale.ROOT);
			for (String w : words) {
				if (!text.contains(w)) {
					return false;
				}
			}
			return true;
		}));
	}

	private List<Map<String, Object>> page(Request req, Predicate<Question> filter) {
		int offset = Math.max(0, req.integer("lastCount", 0));
		List<Question> all = questions.values().stream().filter(filter)
				.sorted((a, b) -> Long.compare(b.lastActivity(), a.lastActivity())).toList();
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = offset; i < all.size() && out.size() < PAGE; i++) {
			out.add(questionJson(req, all.get(i)));
		}
		return out;
	}

	/** H4 GET lastCount=<offset>: the answers, newest first; opening the question (offset 0) counts a reader. */
	private Reply detail(Request req) {
		Question q = question(req.id("questionId"));
		int offset = Math.max(0, req.integer("lastCount", 0));
		if (offset == 0) {
			q.readers++;
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = q.answers.size() - 1 - offset; i >= 0 && out.size() < PAGE; i--) {
			out.add(answerJson(req, q.answers.get(i)));
		}
		return Reply.ok().put("answerList", out).put("question", questionJson(req, q));
	}

	// ---- topics ----

	/** H5: the topic catalogue, grouped by catalogName (seed "topics"). */
	private Reply catalog(Request req) {
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
		for (TopicInfo t : topics.values()) {
			groups.computeIfAbsent(t.catalog(), k -> new ArrayList<>()).add(topicJson(t));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("catalogName", g.getKey());
			c.put("name", g.getKey());
			c.put("topicList", g.getValue());
			list.add(c);
		}
		return Reply.ok().put("catalogList", list);
	}

	/** H6: the caller's followed topics, as "myTopicList". */
	private Reply myTopics(Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (int id : myTopicIds(req.user().uuid)) {
			list.add(topicJson(topics.get(id)));
		}
		return Reply.ok().put("myTopicList", list);
	}

	/** H7 topicId=<int>; following again is harmless. */
	private Reply followTopic(Request req) {
		TopicInfo t = topic(req);
		followedTopics.computeIfAbsent(req.user().uuid, k -> new LinkedHashSet<>()).add(t.id());
		return Reply.ok().put("topicId", t.id());
	}

	/** H8 topicId=<int>. */
	private Reply cancelFollowTopic(Request req) {
		TopicInfo t = topic(req);
		Set<Integer> mine = followedTopics.get(req.user().uuid);
		if (mine != null) {
			mine.remove(t.id());
		}
		return Reply.ok().put("topicId", t.id());
	}

	private Set<Integer> myTopicIds(String uuid) {
		return followedTopics.getOrDefault(uuid, Set.of());
	}

	/** The names of the topics that the user follows, in follow order. */
	List<String> followedTopicNames(String uuid) {
		List<String> names = new ArrayList<>();
		for (int id : myTopicIds(uuid)) {
			names.add(topics.get(id).name());
		}
		return names;
	}

	private TopicInfo topic(Request req) {
		String id = req.required("topicId", "缺少话题编号");
		TopicInfo t = topics.get(number(id));
		if (t == null) {
			throw new Reply.Failure(-1, "话题不存在");
		}
		return t;
	}

	// ---- follow, ask, answer ----

	/** H9 questionId=<id>. */
	private Reply followQuestion(Request req) {
		Question q = question(req.required("questionId", "缺少问题编号"));
		q.followers.add(req.user().uuid);
		return Reply.ok().put("follerCount", q.followers.size());
	}

	/** H10 questionId=<id>. */
	private Reply cancelFollowQuestion(Request req) {
		Question q = question(req.required("questionId", "缺少问题编号"));
		q.followers.remove(req.user().uuid);
		return Reply.ok().put("follerCount", q.followers.size());
	}

	/** H11 data={title, questionTopicList:[{topicId}], content (may hold [pic:...:pic])}. */
	private Reply create(Request req) {
		String title = req.required("title", "请输入问题标题");
		if (title.length() > MAX_TITLE) {
			return Reply.fail(-1, "问题标题不能超过" + MAX_TITLE + "个字");
		}
		String content = req.str("content") == null ? "" : req.str("content").trim();
		if (content.length() > MAX_CONTENT) {
			return Reply.fail(-1, "问题内容不能超过" + MAX_CONTENT + "个字");
		}
		Set<Integer> chosen = new LinkedHashSet<>();
		JsonElement list = req.data().get("questionTopicList");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("topicId") : e;
				int topicId = id == null || id.isJsonNull() ? -1 : number(id.getAsString());
				if (!topics.containsKey(topicId)) {
					return Reply.fail(-1, "话题不存在: " + (id == null ? "" : id.getAsString()));
				}
				chosen.add(topicId);
			}
		}
		if (chosen.isEmpty()) {
			return Reply.fail(-1, "请至少选择一个话题");
		}
		if (chosen.size() > MAX_TOPICS) {
			return Reply.fail(-1, "最多选择" + MAX_TOPICS + "个话题");
		}
		Question q = add(req.user().uuid, title, content, chosen);
		return Reply.ok().put("questionId", q.id).put("questionInfo", questionJson(req, q));
	}

	/** Stores a question as createQuestion does (StubServer.question asks one for a test). */
	Question add(String author, String title, String content, Iterable<Integer> topicIds) {
		Question q = new Question(String.valueOf(store.nextId()), author, System.currentTimeMillis());
		q.title = title;
		q.rawContent = content;
		topicIds.forEach(q.topics::add);
		questions.put(q.id, q);
		StubServer.log("新问题 " + q.id + "：" + title);
		return q;
	}

	/** H12 data={questionId, content}. */
	private Reply answer(Request req) {
		Question q = question(req.required("questionId", "缺少问题编号"));
		String content = req.required("content", "请输入回答内容");
		if (content.length() > MAX_CONTENT) {
			return Reply.fail(-1, "回答内容不能超过" + MAX_CONTENT + "个字");
		}
		Answer a = new Answer(String.valueOf(store.nextId()), q.id, req.user().uuid, content, System.currentTimeMillis());
		q.answers.add(a);
		return Reply.ok().put("answerId", a.id()).put("answer", answerJson(req, a)).put("answerCount", q.answers.size());
	}

	private Question question(String id) {
		Question q = id == null ? null : questions.get(id.trim());
		if (q == null) {
			throw new Reply.Failure(-1, "问题不存在");
		}
		return q;
	}

	// ---- JSON ----

	/** YugeQuestion keys as the caller sees the question. */
	private Map<String, Object> questionJson(Request req, Question q) {
		String me = req.user().uuid;
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("questionId", q.id);
		m.put("title", q.title);
		m.put("rawContent", q.rawContent);
		m.put("content", plainText(q.rawContent));
		m.put("timestamp", String.valueOf(q.time));
		m.put("formatedDate", format(q.time));
		m.put("modifyTimestamp", String.valueOf(q.modified));
		m.put("formatedModifyDate", format(q.modified));
		m.put("uuid", q.author);
		m.put("user", userJson(q.author));
		List<Map<String, Object>> tl = new ArrayList<>();
		for (int id : q.topics) {
			tl.add(topicJson(topics.get(id)));
		}
		m.put("questionTopicList", tl);
		m.put("follerCount", q.followers.size());
		m.put("readerCount", q.readers);
		m.put("answerCount", q.answers.size());
		m.put("bestAnswer", q.answers.isEmpty() ? null : answerJson(req, q.answers.get(q.answers.size() - 1)));
		m.put("followQuestion", q.followers.contains(me));
		m.put("visible", "1");
		m.put("deleteFlag", "0");
		m.put("permitDelete", q.author.equals(me));
		return m;
	}

	/** YugeAnswer keys; doctors' answers carry answerUserRole ("1" doctor, "2" dietitian, "3" nurse) and doctor. */
	private Map<String, Object> answerJson(Request req, Answer a) {
		User u = store.userById(a.author());
		JsonObject doctor = u == null || u.doctorId == null ? null : doctors.get(u.doctorId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("answerId", a.id());
		m.put("questionId", a.questionId());
		m.put("content", a.content());
		m.put("timestamp", String.valueOf(a.time()));
		m.put("formatedDate", format(a.time()));
		m.put("modifyTimestamp", String.valueOf(a.time()));
		m.put("formatedModifyDate", format(a.time()));
		m.put("uuid", a.author());
		m.put("user", userJson(a.author()));
		m.put("voterCount", 0);
		m.put("currentVote", false);
		m.put("deleteFlag", "0");
		m.put("permitDelete", a.author().equals(req.user().uuid));
		m.put("answerUserHref", req.baseUrl() + "/p/" + a.author() + ".htm");
		if (doctor != null) {
			String name = doctor.get("name").getAsString();
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("id", doctor.get("doctorId").getAsInt());
			d.put("UUID", a.author());
			d.put("name", name);
			d.put("image", SeedImages.url(req, doctor.has("image") ? doctor.get("image").getAsString() : null));
			m.put("doctor", d);
			m.put("answerUserName", name);
			m.put("answerUserRole", doctor.has("roleType") ? doctor.get("roleType").getAsString() : "1");
		} else {
			m.put("answerUserName", u != null ? u.displayName() : a.author());
		}
		return m;
	}

	private Map<String, Object> userJson(String uuid) {
		User u = store.userById(uuid);
		if (u != null) {
			return u.general();
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("UUID", uuid);
		m.put("uuid", uuid);
		m.put("displayName", uuid);
		return m;
	}

	private static Map<String, Object> topicJson(TopicInfo t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("topicId", t.id());
		m.put("topicName", t.name());
		return m;
	}

	/** The text without its picture marks. */
	private static String plainText(String raw) {
		return raw == null ? "" : PIC.matcher(raw).replaceAll("").trim();
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	private static int number(String s) {
		try {
			return s == null ? -1 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
