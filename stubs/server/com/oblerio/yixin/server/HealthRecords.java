/*
 * Stand-in for the app's backend (test code): health records (notes/api.md 4.C). Blood pressure,
 * weight and blood sugar as AttributeModel rows (HWidget SubmitAttributeData /
 * GetHistoryAttributeDataById), temperatures as EntityOneRecord rows (/appattr/addRecords.do,
 * queryRecords.do), and the health diary (/healthlog/...). Everything is kept per user in memory;
 * uploads are upserts, because the app sends its local rows again on every sync.
 */
package com.oblerio.yixin.server;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Serves seven app calls registered through register: two for pressure, weight and sugar, two for
 * temperature and three for the diary. Each uploaded row is rebuilt, by normalize or into a fixed
 * list of four pairs, and stored under a key (entityId plus "|" plus id, or recordId), so sending
 * a row again replaces it and the TreeMaps return history in key order. History reads keep rows
 * whose day, as parsed by date, falls inside inRange's inclusive bounds, and return deep copies of
 * them. owner lets a read target another existing user and throws Reply.Failure for an unknown
 * one.
 */
final class HealthRecords {
	static final String PRESSURE = "10001";
	static final String WEIGHT = "10002";
	static final String SUGAR = "10003";
	static final String TEMPERATURE = "10004";
	/** Sugar sampling points (before/after breakfast, lunch, dinner, bedtime). */
	private static final List<String> SUGAR_POINTS = List.of("10011", "10012", "10013", "10014", "10015", "10016",
			"10017");
	private static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	private static final int MAX_DIARY = 500;

	/** One diary entry (HealthLog). */
	private record Log(long id, String type, String content, long time) {
	}

	private final Store store;
	/** uuid -> attribute id (10001/10002/10003) -> "entityId|id" -> AttributeModel */
	private final Map<String, Map<String, Map<String, JsonObject>>> attributes = new LinkedHashMap<>();
	/** uuid -> recordId -> EntityOneRecord */
	private final Map<String, Map<String, JsonObject>> temperatures = new LinkedHashMap<>();
	/** uuid -> diary entries, oldest first */
	private final Map<String, List<Log>> diaries = new LinkedHashMap<>();

	HealthRecords(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.api("HWidget.SubmitAttributeData", this::submitAttributes);
		router.api("HWidget.GetHistoryAttributeDataById", this::attributeHistory);
		router.path("/appattr/addRecords.do", this::addRecords);
		router.path("/appattr/queryRecords.do", this::queryRecords);
		router.path("/healthlog/queryRecord/{start}/{end}/{type}/query.do", this::diaryList);
		router.path("/healthlog/save/commonlog.do", this::diaryAdd);
		router.path("/healthlog/count.do", this::diaryCount);
	}

	// ---- C1, C2: pressure, weight, sugar ----

	/** C1 data={attributeList:[AttributeModel...]}: each row replaces the one with its date and id. */
	private Reply submitAttributes(Request req) {
		JsonElement list = req.data().get("attributeList");
		if (list == null || !list.isJsonArray()) {
			return Reply.fail(-1, "没有要保存的数据");
		}
		String me = req.user().uuid;
		int saved = 0;
		for (JsonElement e : list.getAsJsonArray()) {
			if (!e.isJsonObject()) {
				return Reply.fail(-1, "数据格式错误");
			}
			JsonObject in = e.getAsJsonObject();
			String kind = kindOf(in);
			String entityId = text(in, "entityId");
			if (kind == null) {
				return Reply.fail(-1, "未知的数据类型: " + text(in, "id"));
			}
			if (date(entityId) == null) {
				return Reply.fail(-1, "记录日期格式不正确: " + entityId);
			}
			JsonObject row = normalize(in, kind);
			String key = entityId + "|" + text(row, "id");
			attributes.computeIfAbsent(me, k -> new LinkedHashMap<>()).computeIfAbsent(kind, k -> new TreeMap<>())
					.put(key, row);
			saved++;
		}
		return Reply.ok().put("count", saved);
	}

	/** C2 data={startDay, endDay, attrId, targetUserUUID?}: valueList = [AttributeModel] by date. */
	private Reply attributeHistory(Request req) {
		String kind = req.str("attrId") == null ? null : req.str("attrId").trim();
		if (!PRESSURE.equals(kind) && !WEIGHT.equals(kind) && !SUGAR.equals(kind)) {
			return Reply.fail(-1, "未知的数据类型: " + kind);
		}
		String owner = owner(req);
		String from = req.str("startDay"), to = req.str("endDay");
		List<JsonObject> out = new ArrayList<>();
		Map<String, JsonObject> rows = attributes.getOrDefault(owner, Map.of()).getOrDefault(kind, Map.of());
		for (JsonObject row : rows.values()) {
			if (inRange(date(text(row, "entityId")), from, to)) {
				out.add(row.deepCopy());
			}
		}
		return Reply.ok().put("valueList", out).put("attrId", kind);
	}

	/** Which history a row belongs to: 10001 pressure, 10002 weight, 10003 sugar (ids 10011-10017). */
	private static String kindOf(JsonObject in) {
		String id = text(in, "id");
		String template = String.valueOf(text(in, "template"));
		if (PRESSURE.equals(id) || template.startsWith("bloodPressure")) {
			return PRESSURE;
		}
		if (WEIGHT.equals(id) || template.startsWith("weight")) {
			return WEIGHT;
		}
		if (SUGAR_POINTS.contains(id) || SUGAR.equals(id) || template.startsWith("glycemia")) {
			return SUGAR;
		}
		return null;
	}

	/** The stored AttributeModel: the app's keys only; pressure always has high, low, heart rate in valueSet. */
	private static JsonObject normalize(JsonObject in, String kind) {
		JsonObject row = new JsonObject();
		long created = number(in, "creatDate", System.currentTimeMillis());
		row.addProperty("creatDate", created);
		row.addProperty("entityId", text(in, "entityId"));
		String id = text(in, "id");
		row.addProperty("id", id == null ? kind : id);
		switch (kind) {
		case PRESSURE -> {
			row.addProperty("name", or(text(in, "name"), "血压"));
			row.addProperty("template", "bloodPressure-template");
			row.addProperty("unit", or(text(in, "unit"), "毫米汞柱"));
			row.addProperty("value", or(text(in, "value"), ""));
			row.addProperty("mood", text(in, "mood"));
			row.addProperty("status", text(in, "status"));
			String[][] parts = { { "10008", "高压", "毫米汞柱" }, { "10009", "低压", "毫米汞柱" }, { "10018", "心率", "次/分" } };
			JsonArray sent = in.get("valueSet") != null && in.get("valueSet").isJsonArray()
					? in.getAsJsonArray("valueSet") : new JsonArray();
			JsonArray set = new JsonArray();
			for (int i = 0; i < parts.length; i++) {
				JsonObject v = i < sent.size() && sent.get(i).isJsonObject() ? sent.get(i).getAsJsonObject() : new JsonObject();
				JsonObject o = new JsonObject();
				o.addProperty("id", or(text(v, "id"), parts[i][0]));
				o.addProperty("name", or(text(v, "name"), parts[i][1]));
				o.addProperty("unit", or(text(v, "unit"), parts[i][2]));
				o.addProperty("value", or(text(v, "value"), ""));
				set.add(o);
			}
			row.add("valueSet", set);
		}
		case WEIGHT -> {
			row.addProperty("name", or(text(in, "name"), "体重"));
			row.addProperty("template", "weight-template");
			row.addProperty("unit", or(text(in, "unit"), "公斤"));
			row.addProperty("value", or(text(in, "value"), ""));
		}
		default -> {
			row.addProperty("name", or(text(in, "name"), "血糖"));
			row.addProperty("template", "glycemia-template");
			row.addProperty("unit", or(text(in, "unit"), "毫摩尔/升"));
			row.addProperty("value", or(text(in, "value"), ""));
		}
		}
		return row;
	}

	// ---- C3, C4: temperature ----

	/** C3 data={entityId:"10004", records:[EntityOneRecord...]}: upsert by recordId (date and time). */
	private Reply addRecords(Request req) {
		String entity = req.str("entityId");
		if (entity != null && !TEMPERATURE.equals(entity.trim())) {
			return Reply.fail(-1, "未知的数据类型: " + entity);
		}
		JsonElement list = req.data().get("records");
		if (list == null || !list.isJsonArray()) {
			return Reply.fail(-1, "没有要保存的数据");
		}
		Map<String, JsonObject> mine = temperatures.computeIfAbsent(req.user().uuid, k -> new TreeMap<>());
		int saved = 0;
		for (JsonElement e : list.getAsJsonArray()) {
			if (!e.isJsonObject()) {
				return Reply.fail(-1, "数据格式错误");
			}
			JsonObject in = e.getAsJsonObject();
			Map<String, String> pairs = new LinkedHashMap<>();
			JsonElement nvp = in.get("nameValuePairList");
			if (nvp != null && nvp.isJsonArray()) {
				for (JsonElement p : nvp.getAsJsonArray()) {
					if (p.isJsonObject() && text(p.getAsJsonObject(), "name") != null) {
						pairs.put(text(p.getAsJsonObject(), "name"), text(p.getAsJsonObject(), "value"));
					}
				}
			}
			String day = pairs.get("date"), time = pairs.get("time");
			if (date(day) == null) {
				return Reply.fail(-1, "记录日期格式不正确: " + day);
			}
			String recordId = or(text(in, "recordId"), day + " " + (time == null ? "" : time)).trim();
			JsonObject row = new JsonObject();
			row.addProperty("recordId", recordId);
			row.addProperty("createTime", String.valueOf(number(in, "createTime", System.currentTimeMillis())));
			JsonArray out = new JsonArray();
			out.add(pair(2, "date", "日期", day));
			out.add(pair(4, "time", "时间", or(time, "")));
			out.add(pair(3, "temperature", "体温", or(pairs.get("temperature"), "")));
			out.add(pair(6, "remark", "备注", or(pairs.get("remark"), " ")));
			row.add("nameValuePairList", out);
			mine.put(recordId, row);
			saved++;
		}
		return Reply.ok().put("count", saved);
	}

	/**
	 * C4 data={startDay, endDay, entityId:"10004", targetUserUUID?}: recordList = [EntityOneRecord]
	 * (createTime a digit string); the same list as historyRecordList for the older reader.
	 */
	private Reply queryRecords(Request req) {
		String entity = req.str("entityId");
		if (entity != null && !TEMPERATURE.equals(entity.trim())) {
			return Reply.fail(-1, "未知的数据类型: " + entity);
		}
		String from = req.str("startDay"), to = req.str("endDay");
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : temperatures.getOrDefault(owner(req), Map.of()).values()) {
			String day = null;
			for (JsonElement p : row.getAsJsonArray("nameValuePairList")) {
				if ("date".equals(text(p.getAsJsonObject(), "name"))) {
					day = text(p.getAsJsonObject(), "value");
				}
			}
			if (inRange(date(day), from, to)) {
				out.add(row.deepCopy());
			}
		}
		return Reply.ok().put("recordList", out).put("historyRecordList", out);
	}

	private static JsonObject pair(int id, String name, String displayName, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("displayName", displayName);
		o.addProperty("value", value);
		return o;
	}

	// ---- C5, C6: the health diary ----

	/** C5 /healthlog/queryRecord/{start}/{end}/{type}/query.do[?uuid=]: commonLogList, newest first. */
	private Reply diaryList(Request req) {
		String from = req.id("start"), to = req.id("end"), type = req.id("type");
		String owner = req.param("uuid") != null && !req.param("uuid").isBlank() ? req.param("uuid").trim() : req.user().uuid;
		if (store.userById(owner) == null) {
			return Reply.fail(-1, "用户不存在");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		List<Log> logs = new ArrayList<>(diaries.getOrDefault(owner, List.of()));
		logs.sort(Comparator.comparingLong(Log::time).thenComparingLong(Log::id).reversed());
		for (Log l : logs) {
			ZonedDateTime t = Instant.ofEpochMilli(l.time).atZone(ZoneId.systemDefault());
			boolean typeOk = type == null || type.matches("0+") || type.equals(l.type);
			if (typeOk && inRange(t.toLocalDate().toString(), from, to)) {
				out.add(healthLog(l, t));
			}
		}
		return Reply.ok().put("commonLogList", out).put("count", out.size());
	}

	/** C6 data={content}: a new diary entry for now. */
	private Reply diaryAdd(Request req) {
		String content = req.str("content") == null ? "" : req.str("content").trim();
		if (content.isEmpty()) {
			return Reply.fail(-1, "请输入内容");
		}
		if (content.length() > MAX_DIARY) {
			return Reply.fail(-1, "内容不能超过" + MAX_DIARY + "个字");
		}
		Log l = new Log(store.nextId(), "commonlog", content, System.currentTimeMillis());
		diaries.computeIfAbsent(req.user().uuid, k -> new ArrayList<>()).add(l);
		return Reply.ok().put("commonLog", healthLog(l, Instant.ofEpochMilli(l.time).atZone(ZoneId.systemDefault())));
	}

	/** Wrapper-only /healthlog/count.do: how many diary entries the caller has. */
	private Reply diaryCount(Request req) {
		int n = diaries.getOrDefault(req.user().uuid, List.of()).size();
		return Reply.ok().put("count", n).put("data", n);
	}

	/** HealthLog keys: content, datetime (epoch ms), displayFullDate ("20:30 2012.12.31 星期六"). */
	private static Map<String, Object> healthLog(Log l, ZonedDateTime t) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", l.id);
		m.put("type", l.type);
		m.put("content", l.content);
		m.put("datetime", l.time);
		m.put("displayDate", t.format(DateTimeFormatter.ofPattern("yyyy.MM.dd", Locale.ROOT)));
		m.put("displayFullDate", t.format(DateTimeFormatter.ofPattern("HH:mm yyyy.MM.dd", Locale.ROOT)) + " "
				+ WEEKDAYS[t.getDayOfWeek().getValue() - 1]);
		return m;
	}

	// ---- helpers ----

	/** Whose data a history request reads: targetUserUUID when given (must exist), else the caller. */
	private String owner(Request req) {
		String target = req.str("targetUserUUID");
		if (target == null || target.isBlank()) {
			return req.user().uuid;
		}
		if (store.userById(target.trim()) == null) {
			throw new Reply.Failure(-1, "用户不存在");
		}
		return target.trim();
	}

	/** The yyyy-MM-dd date at the start of text (entityIds may carry more after it), else null. */
	private static String date(String text) {
		if (text == null || !text.trim().matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
			return null;
		}
		String[] f = text.trim().split("[^0-9]+");
		try {
			return java.time.LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])).toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Inclusive yyyy-MM-dd range; a missing or unreadable bound is open. */
	private static boolean inRange(String day, String from, String to) {
		if (day == null) {
			return false;
		}
		String f = date(from), t = date(to);
		return (f == null || day.compareTo(f) >= 0) && (t == null || day.compareTo(t) <= 0);
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static long number(JsonObject o, String key, long def) {
		String v = text(o, key);
		try {
			return v == null || v.isBlank() ? def : (long) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String or(String a, String b) {
		return a != null ? a : b;
	}
}
