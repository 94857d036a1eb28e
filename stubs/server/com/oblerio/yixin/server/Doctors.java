/*
 * Stand-in for the app's backend (test code): regions, hospitals, departments, doctors, clinics,
 * consultations, orders and payments (notes/api.md 4.I, and the clinic feed D10).
 *
 * Reference data comes from seed.json: "regions", "hospitals" (with their departmentIds),
 * "departments", "clinicServices" (service ids 103, 2, 4, 5, 102), "doctors" (each with its clinic,
 * résumé, products and clinic feed; each doctor also gets a login account, so that it can be a
 * member of consultation chats and answer questions as a doctor).
 *
 * What users do is kept here in memory: the clinics they follow ("my doctors"), consultations
 * (/consult/create.do, service 103, chat channel "/c/ct/<productInstId>"), follow-up services
 * (/traceService/order, services 5 and 102, chat channel "/c/tr/<productInstId>" and a follow-up
 * conversation) and clinic cases of the order wizard (questions, files, bound clinic, payment).
 * The medical-record folders shared with a consultation (I19-I21) are kept by Files.
 *
 * Payment is a billing stand-in: every payment the app makes (doPayment for a case, an order of a
 * follow-up service) answers unpaid, whatever the price, unless a test has marked that case or
 * that order paid (StubServer.markPaid). Nothing else pays.
 */
package com.oblerio.yixin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Doctors {
	static final int CONSULT = 103;
	static final int SERIOUS_ILLNESS = 2;
	static final int CHECKUP = 4;
	static final int VIP = 5;
	static final int TEAM = 102;
	static final String UNPAID = "订单未支付";
	private static final int PAGE = 10;
	private static final int MAX_TEXT = 2000;
	private static final int MAX_IMAGES = 9;

	/** A bought or requested service of one user with one clinic (a "product instance"). */
	private static final class Service {
		final int id;
		final int serviceId;
		final String user;
		final JsonObject doctor;
		final int productId;
		final long start = System.currentTimeMillis();
		String content = "";
		final List<String> images = new ArrayList<>();
		String channel;
		Integer caseId;
		final List<String> traceFolders = new ArrayList<>();
		boolean started;
		boolean ended;
		final List<TraceFeed> feeds = new ArrayList<>(); // oldest first

		Service(int id, int serviceId, String user, JsonObject doctor, int productId) {
			this.id = id;
			this.serviceId = serviceId;
			this.user = user;
			this.doctor = doctor;
			this.productId = productId;
		}
	}

	private record TraceFeed(String id, String author, String content, long time) {
	}

	private record ClinicFeed(String id, String author, String content, long time) {
	}

	/** A clinic case of the order wizard (serious-illness consultation 2, check-up analysis 4). */
	private static final class ClinicCase {
		final int id;
		final String user;
		int sid;
		String mode = "1";
		String content = "";
		final List<CaseQuestion> questions = new ArrayList<>();
		final List<CaseQuestion> followUps = new ArrayList<>();
		final List<String> nodes = new ArrayList<>();
		Integer clinicId;
		boolean paid;
		Integer serviceInst;
		final long time = System.currentTimeMillis();

		ClinicCase(int id, String user) {
			this.id = id;
			this.user = user;
		}
	}

	private static final class CaseQuestion {
		final String id;
		final String content;
		String answer;

		CaseQuestion(String id, String content) {
			this.id = id;
			this.content = content;
		}
	}

	private static final class Payment {
		final String token;
		final int caseId;
		final int clinicId;
		final int price;

		Payment(String token, int caseId, int clinicId, int price) {
			this.token = token;
			this.caseId = caseId;
			this.clinicId = clinicId;
			this.price = price;
		}
	}

	private final Store store;
	private final Chat chat;
	private final List<JsonObject> regions = new ArrayList<>();
	private final Map<Integer, JsonObject> hospitals = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> departments = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> serviceTypes = new LinkedHashMap<>();
	/** clinicId -> seed doctor, in seed order */
	private final Map<Integer, JsonObject> clinics = new LinkedHashMap<>();

	/** uuid -> followed clinic ids, in follow order */
	private final Map<String, Set<Integer>> follows = new LinkedHashMap<>();
	private final Map<Integer, Service> services = new LinkedHashMap<>();
	private final Map<Integer, ClinicCase> cases = new LinkedHashMap<>();
	private final Map<String, Payment> payments = new LinkedHashMap<>();
	/** the billing stand-in: cases a test marked paid, and orders "uuid/clinicId/productId" paid in advance */
	private final Set<Integer> paidCases = new LinkedHashSet<>();
	private final List<String> paidOrders = new ArrayList<>();
	/** clinicId -> clinic feed, oldest first */
	private final Map<Integer, List<ClinicFeed>> clinicFeeds = new LinkedHashMap<>();

	Doctors(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
		for (JsonElement e : store.seedList("regions")) {
			regions.add(e.getAsJsonObject());
		}
		for (JsonElement e : store.seedList("hospitals")) {
			hospitals.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : store.seedList("departments")) {
			departments.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		for (JsonElement e : store.seedList("clinicServices")) {
			serviceTypes.put(e.getAsJsonObject().get("serviceId").getAsInt(), e.getAsJsonObject());
		}
		long now = System.currentTimeMillis();
		for (JsonElement e : store.seedList("doctors")) {
			JsonObject d = e.getAsJsonObject();
			int clinicId = d.get("clinicId").getAsInt();
			clinics.put(clinicId, d);
			User u = store.userById(text(d, "uuid"));
			if (u == null) { // every doctor has an account (chat member, answers as a doctor)
				u = new User(text(d, "uuid"));
				u.mobile = text(d, "mobile");
				u.password = text(d, "password");
				u.realName = text(d, "name");
				u.nickName = text(d, "name");
				u.doctorId = d.get("doctorId").getAsString();
				store.addUser(u);
			}
			List<ClinicFeed> feeds = new ArrayList<>();
			JsonArray seeded = d.has("feeds") ? d.getAsJsonArray("feeds") : new JsonArray();
			for (int i = seeded.size() - 1; i >= 0; i--) { // oldest first
				JsonObject f = seeded.get(i).getAsJsonObject();
				long hours = f.has("hoursAgo") ? f.get("hoursAgo").getAsLong() : 0;
				feeds.add(new ClinicFeed(String.valueOf(store.nextId()), u.uuid, text(f, "content"), now - hours * 3600_000L));
			}
			feeds.sort(Comparator.comparingLong(ClinicFeed::time));
			clinicFeeds.put(clinicId, feeds);
		}
	}

	void register(Router router) {
		router.path(SeedImages.PATH + "{name}", SeedImages::serve).open();
		// finding doctors
		router.path("/clinic/queryCityList.do", this::regions);
		router.path("/searchDoctor/searchHospitalByRegion.do", this::hospitalsOfRegion);
		router.path("/app/doctor/searchDoctor/searchDepartmentByHospital.do", this::departmentsOfHospital);
		router.path("/app/doctor/queryDoctorsList/{hospitalId}/{departmentId}.do", this::doctorsOfHospital);
		router.path("/clinic/queryDepartmentList/{regionCode}.do", this::departmentsOfRegion);
		router.path("/clinic/queryDoctorsList/{regionCode}/{departmentId}.do", this::doctorsOfRegion);
		router.path("/searchDoctor/queryAllActiveDepartment.do", this::activeDepartments);
		router.path("/clinic/queryDoctorsListByDep/{departmentId}.do", this::doctorsOfDepartment);
		router.path("/mydoctor/searchdoctor.do", this::searchByName);
		router.path("/clinic/queryDoctorResume/{doctorId}.do", this::resume);
		router.path("/app/code/getDoctorById/{doctorId}.htm", this::doctorById);
		router.api("clinic.queryClinicInfo", this::myClinic);
		// following clinics, clinic feed and services
		router.path("/pagelet/partial/ajax/doctor-wrap/getMyDoctorListList.do", this::myDoctors);
		router.path("/requestJoinToClinic.do", this::follow);
		router.path("/quitClinic.do", this::unfollow);
		router.path("/userClinic/getUserLikeClinicState.do", this::followState);
		router.api("clinic.queryFeed", this::clinicFeed);
		router.api("clinic.addFeed", this::addClinicFeed);
		store.offer("clinicFeed", this::findClinicFeed); // for Feeds' comments and likes on clinic feeds
		store.offer("doctor", this::findDoctor); // DoctorClinicInfo by doctorId, e.g. for Groups' experts
		router.path("/pagelet/partial/ajax/clinicProductList/getClinicProductForList.do", this::products);
		// consultations
		router.path("/clinic/queryNewServiceList.do", this::myServices);
		router.path("/consult/create.do", this::createConsult);
		router.path("/app/consult/getConsultDetail/{productInstId}.do", this::consultDetail);
		// the order wizard (clinic cases) and payments
		router.path("/clinicCase/save.do", this::saveCase);
		router.path("/clinicCase/{caseId}/confirmClinic/{clinicId}.do", this::bindCase);
		router.path("/clinicCase/continueConsult.do", this::continueCase);
		router.path("/clinic/clinicCase/caseDetail.do", this::caseDetail);
		router.path("/pagelet/partial/ajax/casePayment/beginPayment.do", this::beginPayment);
		router.path("/pagelet/partial/ajax/casePaymentEnd/doPayment.do", this::doPayment);
		// follow-up (trace) services
		router.path("/traceService/order/{clinicId}/{productId}.do", this::orderTrace);
		router.path("/traceService/chooseTraceFile/{productInstId}.do", this::chooseTraceFolders);
		router.path("/traceService/startService/{clinicId}/{productInstId}.do", this::startTrace);
		router.path("/traceService/endService/{clinicId}/{productInstId}.do", this::endTrace);
		router.path("/clinic/clinicTrace/traceChat.do", this::traceChat);
		router.path("/traceService/feed/add.do", this::addTraceChat);
	}

	// ---- I1, I3-I8, I11, I2: regions, hospitals, departments, doctors ----

	/** I1: regionList = [GeneralRegion {regionCode, regionName}]. */
	private Reply regions(Request req) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject r : regions) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("regionCode", text(r, "regionCode"));
			m.put("regionName", text(r, "regionName"));
			list.add(m);
		}
		return Reply.ok().put("regionList", list);
	}

	/** I3 data={regionCode}: hospitalList = [Hospital {id, name}] of the region. */
	private Reply hospitalsOfRegion(Request req) {
		String code = req.required("regionCode", "请选择地区");
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject h : hospitals.values()) {
			if (code.equals(text(h, "regionCode"))) {
				list.add(hospitalJson(req, h));
			}
		}
		return Reply.ok().put("hospitalList", list);
	}

	/** I4 hospitalId=<int>: departmentList = [HospitalDepartmentCatalog {id, name}]. */
	private Reply departmentsOfHospital(Request req) {
		JsonObject h = hospitals.get(req.integer("hospitalId", -1));
		if (h == null) {
			return Reply.fail(-1, "医院不存在").put("departmentList", List.of());
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement id : h.getAsJsonArray("departmentIds")) {
			JsonObject d = departments.get(id.getAsInt());
			if (d != null) {
				list.add(departmentJson(d));
			}
		}
		return Reply.ok().put("departmentList", list).put("hospitalId", h.get("id").getAsInt());
	}

	/** I5 start=<offset>: doctorList = [ClinicHomePageInfoWithCase] of one department of one hospital. */
	private Reply doctorsOfHospital(Request req) {
		int hospital = number(req.id("hospitalId"));
		int department = number(req.id("departmentId"));
		return doctorPage(req, d -> d.get("hospitalId").getAsInt() == hospital
				&& (department < 0 || d.get("departmentId").getAsInt() == department));
	}

	/** I6: departmenList (sic) = the departments that the hospitals of a region have. */
	private Reply departmentsOfRegion(Request req) {
		String code = req.id("regionCode");
		Set<Integer> ids = new LinkedHashSet<>();
		for (JsonObject h : hospitals.values()) {
			if (code.equals(text(h, "regionCode"))) {
				for (JsonElement id : h.getAsJsonArray("departmentIds")) {
					ids.add(id.getAsInt());
				}
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject d : departments.values()) {
			if (ids.contains(d.get("id").getAsInt())) {
				list.add(departmentJson(d));
			}
		}
		return Reply.ok().put("departmenList", list).put("departmentList", list);
	}

	/** I7 start=<offset>: doctorList = [ClinicHomePageInfo] of one department in a region. */
	private Reply doctorsOfRegion(Request req) {
		String code = req.id("regionCode");
		int department = number(req.id("departmentId"));
		return doctorPage(req, d -> code.equals(text(hospitals.get(d.get("hospitalId").getAsInt()), "regionCode"))
				&& d.get("departmentId").getAsInt() == department);
	}

	/** W (FindDoctorActivity): every department that has a doctor, as departmentList (also departmenList, list). */
	private Reply activeDepartments(Request req) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (JsonObject d : clinics.values()) {
			ids.add(d.get("departmentId").getAsInt());
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonObject d : departments.values()) {
			if (ids.contains(d.get("id").getAsInt())) {
				list.add(departmentJson(d));
			}
		}
		return Reply.ok().put("departmentList", list).put("departmenList", list).put("list", list);
	}

	/** W (SearchResultActivity via searchDoctorByCfg): doctorList = the doctors of a department, all hospitals. */
	private Reply doctorsOfDepartment(Request req) {
		int department = number(req.id("departmentId"));
		return doctorPage(req, d -> d.get("departmentId").getAsInt() == department);
	}

	private Reply doctorPage(Request req, Predicate<JsonObject> filter) {
		int start = Math.max(0, req.integer("start", 0));
		List<JsonObject> all = clinics.values().stream().filter(filter).toList();
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = start; i < all.size() && list.size() < PAGE; i++) {
			list.add(doctorJson(req, all.get(i)));
		}
		return Reply.ok().put("doctorList", list).put("total", all.size());
	}

	/** I8 data={name, offset, pageSize}: doctors = [DoctorClinicInfo] whose name holds the words. */
	private Reply searchByName(Request req) {
		String name = req.required("name", "请输入医生的名字");
		int offset = Math.max(0, req.integer("offset", 0));
		int size = req.integer("pageSize", 100);
		size = size <= 0 ? 100 : Math.min(size, 200);
		List<JsonObject> all = clinics.values().stream().filter(d -> text(d, "name").contains(name.trim())).toList();
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = offset; i < all.size() && list.size() < size; i++) {
			list.add(doctorJson(req, all.get(i)));
		}
		return Reply.ok().put("doctors", list).put("total", all.size());
	}

	/** I11: doctorResume = DoctorResume of the seed doctor. */
	private Reply resume(Request req) {
		int id = number(req.id("doctorId"));
		JsonObject d = clinics.values().stream().filter(x -> x.get("doctorId").getAsInt() == id).findFirst().orElse(null);
		if (d == null) {
			return Reply.fail(-1, "医生不存在");
		}
		JsonObject resume = d.has("resume") ? d.getAsJsonObject("resume") : new JsonObject();
		return Reply.ok().put("doctorResume", resume).put("doctor", doctorJson(req, d));
	}

	/** I10 / L2 (chat member, answer author, QR code): doctor = DoctorClinicInfo. */
	private Reply doctorById(Request req) {
		int id = number(req.id("doctorId"));
		JsonObject d = clinics.values().stream().filter(x -> x.get("doctorId").getAsInt() == id).findFirst().orElse(null);
		if (d == null) {
			return Reply.fail(-1, "医生不存在");
		}
		return Reply.ok().put("doctor", doctorJson(req, d));
	}

	/** "doctor" for the other areas: DoctorClinicInfo by doctorId, or null. */
	private Object findDoctor(String doctorId, Request req) {
		int id = number(doctorId);
		JsonObject d = clinics.values().stream().filter(x -> x.get("doctorId").getAsInt() == id).findFirst().orElse(null);
		return d == null ? null : doctorJson(req, d);
	}

	/** I2 data={}: the signed-in doctor's own clinic (doctor {id, UUID, name, image}, clinic {id}). */
	private Reply myClinic(Request req) {
		JsonObject d = doctorOfUser(req.user().uuid);
		if (d == null) {
			return Reply.fail(-1, "您还不是医生，没有诊所信息");
		}
		Map<String, Object> doctor = new LinkedHashMap<>();
		doctor.put("id", d.get("doctorId").getAsInt());
		doctor.put("UUID", text(d, "uuid"));
		doctor.put("name", text(d, "name"));
		doctor.put("image", SeedImages.url(req, text(d, "image")));
		return Reply.ok().put("doctor", doctor).put("clinic", Map.of("id", d.get("clinicId").getAsInt()))
				.put("clinicInfo", doctorJson(req, d));
	}

	// ---- I9, I12-I14: followed clinics ("my doctors") ----

	/** I9 data={start, pageSize}: result.doctorList = [DoctorClinicInfo] of the clinics the caller follows. */
	private Reply myDoctors(Request req) {
		int start = Math.max(0, req.integer("start", 0));
		int size = req.integer("pageSize", 100);
		size = size <= 0 ? 100 : Math.min(size, 200);
		List<Integer> mine = new ArrayList<>(follows.getOrDefault(req.user().uuid, Set.of()));
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = start; i < mine.size() && list.size() < size; i++) {
			list.add(doctorJson(req, clinics.get(mine.get(i))));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("doctorList", list);
		result.put("total", mine.size());
		return Reply.ok().put("result", result);
	}

	/** I12 data={clinicId}: follow the doctor's clinic. */
	private Reply follow(Request req) {
		int clinicId = clinic(req.required("clinicId", "缺少诊所编号")).get("clinicId").getAsInt();
		follows.computeIfAbsent(req.user().uuid, k -> new LinkedHashSet<>()).add(clinicId);
		return Reply.ok().put("joinClinic", 1);
	}

	/** I13 data={clinicId}. */
	private Reply unfollow(Request req) {
		int clinicId = clinic(req.required("clinicId", "缺少诊所编号")).get("clinicId").getAsInt();
		Set<Integer> mine = follows.get(req.user().uuid);
		if (mine != null) {
			mine.remove(clinicId);
		}
		return Reply.ok().put("joinClinic", 0);
	}

	/** I14 data={clinicId}: joinClinic = 1 when the caller follows the clinic, else 0. */
	private Reply followState(Request req) {
		int clinicId = clinic(req.required("clinicId", "缺少诊所编号")).get("clinicId").getAsInt();
		int state = isFollowing(req.user().uuid, clinicId) ? 1 : 0;
		return Reply.ok().put("joinClinic", state).put("result", state);
	}

	private boolean isFollowing(String uuid, int clinicId) {
		return follows.getOrDefault(uuid, Set.of()).contains(clinicId);
	}

	// ---- D10: the clinic's public feed ----

	/**
	 * D10 data={clinicId, start, limit}: feedList = [Feed] newest first. Never answers -1 or 7:
	 * PublicFeedListResponseHandler takes both for "login expired".
	 */
	private Reply clinicFeed(Request req) {
		JsonObject d = clinics.get(req.integer("clinicId", -1));
		if (d == null) {
			return Reply.fail(2, "诊所不存在").put("feedList", List.of());
		}
		List<ClinicFeed> feeds = clinicFeeds.get(d.get("clinicId").getAsInt());
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 20);
		limit = limit <= 0 ? 20 : Math.min(limit, 100);
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = feeds.size() - 1 - start; i >= 0 && list.size() < limit; i--) {
			list.add(clinicFeedJson(req, feeds.get(i), d));
		}
		return Reply.ok().put("feedList", list);
	}

	/** W data={content, title, privacy, clinicId, anonymous}: the clinic's doctor posts to the clinic feed. */
	private Reply addClinicFeed(Request req) {
		JsonObject d = doctorOfUser(req.user().uuid);
		if (d == null) {
			return Reply.fail(2, "只有医生可以在诊所发布内容");
		}
		String content = req.required("content", "请输入内容");
		if (content.length() > MAX_TEXT) {
			return Reply.fail(2, "内容不能超过" + MAX_TEXT + "个字");
		}
		String title = req.str("title");
		String text = title == null || title.isBlank() ? content : title.trim() + "\n" + content;
		ClinicFeed f = new ClinicFeed(String.valueOf(store.nextId()), req.user().uuid, text, System.currentTimeMillis());
		clinicFeeds.get(d.get("clinicId").getAsInt()).add(f);
		return Reply.ok().put("feed", clinicFeedJson(req, f, d));
	}

	private Map<String, Object> clinicFeedJson(Request req, ClinicFeed f, JsonObject doctor) {
		User u = store.userById(f.author());
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("UUID", f.author());
		user.put("userName", u != null ? u.userName() : null);
		user.put("displayName", u != null ? u.displayName() : text(doctor, "name"));
		user.put("realName", u != null && u.realName != null ? u.realName : text(doctor, "name"));
		user.put("picURL", u != null && u.imageUrl != null ? u.imageUrl : SeedImages.url(req, text(doctor, "image")));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feedId", f.id());
		m.put("entityName", "clinic");
		m.put("entityId", doctor.get("clinicId").getAsInt());
		m.put("user", user);
		m.put("content", f.content());
		m.put("timestamp", String.valueOf(f.time()));
		putStats(m, f.id(), req);
		m.put("deleted", false);
		return m;
	}

	/** Likes, shares and comments of a clinic feed, which Feeds keeps ("feedStats"); zero when nobody offers them. */
	@SuppressWarnings("unchecked")
	private void putStats(Map<String, Object> m, String feedId, Request req) {
		Object stats = store.find("feedStats", feedId, req);
		Map<String, Object> s = stats instanceof Map ? (Map<String, Object>) stats : Map.of();
		m.put("likeCount", s.getOrDefault("likeCount", 0));
		m.put("shareCount", s.getOrDefault("shareCount", 0));
		m.put("commentCount", s.getOrDefault("commentCount", 0));
		m.put("hasLike", s.getOrDefault("hasLike", false));
		m.put("commentList", s.getOrDefault("commentList", List.of()));
	}

	/** "clinicFeed" for the other areas: a clinic feed by feedId as GeneralFeed, or null. */
	private Object findClinicFeed(String feedId, Request req) {
		for (Map.Entry<Integer, List<ClinicFeed>> e : clinicFeeds.entrySet()) {
			for (ClinicFeed f : e.getValue()) {
				if (f.id().equals(feedId)) {
					JsonObject d = clinics.get(e.getKey());
					User u = store.userById(f.author());
					Map<String, Object> user = u != null ? u.general() : new LinkedHashMap<>(Map.of("UUID", f.author()));
					if (u != null && u.imageUrl == null && req != null) {
						user.put("userImageURL", SeedImages.url(req, text(d, "image")));
					}
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("feedId", f.id());
					m.put("entityName", "clinic");
					m.put("entityId", String.valueOf(e.getKey()));
					m.put("content", f.content());
					m.put("richContent", f.content());
					m.put("timestamp", String.valueOf(f.time()));
					m.put("user", user);
					putStats(m, f.id(), req);
					m.remove("commentList");
					m.put("deleted", false);
					return m;
				}
			}
		}
		return null;
	}

	// ---- I15: the clinic's services ----

	/** I15 clinicId=<id>: result.productWrapList = [ClinicProductWrap] (103 consult tracking, 2, 4, 5, 102). */
	private Reply products(Request req) {
		JsonObject d = clinic(req.required("clinicId", "缺少诊所编号"));
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement e : d.getAsJsonArray("products")) {
			list.add(productWrap(e.getAsJsonObject()));
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("productWrapList", list);
		result.put("clinicId", d.get("clinicId").getAsInt());
		return Reply.ok().put("result", result);
	}

	private Map<String, Object> productWrap(JsonObject p) {
		JsonObject type = serviceTypes.get(p.get("serviceId").getAsInt());
		Map<String, Object> service = new LinkedHashMap<>();
		service.put("serviceId", p.get("serviceId").getAsInt());
		service.put("displayName", text(type, "displayName"));
		List<Map<String, Object>> meta = new ArrayList<>();
		meta.add(meta("服务价格", text(p, "price"), "渔币"));
		meta.add(meta("服务周期", text(type, "days"), "天"));
		meta.add(meta("响应时间", text(type, "responseHours"), "小时内"));
		Map<String, Object> product = new LinkedHashMap<>();
		product.put("productId", p.get("productId").getAsInt());
		product.put("productMetaList", meta);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("clinicService", service);
		m.put("product", product);
		m.put("specServiceMap", Map.of());
		m.put("specAttrsString", "");
		return m;
	}

	private static Map<String, Object> meta(String name, String value, String unit) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("generalAttribute", Map.of("displayName", name));
		m.put("viewDisplayName", value == null ? "" : value);
		m.put("unitName", unit);
		return m;
	}

	// ---- I16-I18: consultations and the user's services ----

	/**
	 * I16 data={userId}: myServiceList = every service where the caller is the user (or the
	 * doctor), with metaMap {chatChannel, content, hasNewMessage, latestMessage}. The services tab
	 * lists those of type 103 on a "/c/ct/" channel.
	 */
	private Reply myServices(Request req) {
		String me = req.user().uuid;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Service s : services.values()) {
			boolean patient = s.user.equals(me);
			if (!patient && !me.equals(text(s.doctor, "uuid"))) {
				continue;
			}
			JsonObject hospital = hospitals.get(s.doctor.get("hospitalId").getAsInt());
			User other = store.userById(s.user);
			Map<String, Object> meta = new LinkedHashMap<>();
			meta.put("chatChannel", s.channel == null ? "" : s.channel);
			meta.put("content", s.content);
			boolean fresh = s.channel != null && chat.unread(s.channel, me);
			meta.put("hasNewMessage", fresh);
			List<Map<String, Object>> history = s.channel == null ? List.of() : chat.history(s.channel);
			if (!history.isEmpty()) {
				Map<String, Object> last = history.get(history.size() - 1);
				Map<String, Object> latest = new LinkedHashMap<>();
				latest.put("uuid", last.get("uuid"));
				latest.put("displayName", last.get("displayName"));
				latest.put("realName", last.get("realName"));
				latest.put("messsage", last.get("messsage"));
				latest.put("timestamp", last.get("timestamp"));
				latest.put("formatedTime", format("MM-dd HH:mm", Long.parseLong((String) last.get("timestamp"))));
				meta.put("latestMessage", latest);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("startDate", new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.UK).format(new Date(s.start)));
			// the doctor sees the patient in the doctor's place
			m.put("doctorName", patient ? text(s.doctor, "name") : other != null ? other.displayName() : s.user);
			m.put("doctorImageUrl", patient ? SeedImages.url(req, text(s.doctor, "image"))
					: other != null && other.imageUrl != null ? other.imageUrl : "");
			m.put("serviceType", s.serviceId);
			m.put("serviceName", text(serviceTypes.get(s.serviceId), "displayName"));
			m.put("clinicId", s.doctor.get("clinicId").getAsInt());
			m.put("productId", s.productId);
			m.put("productInstId", s.id);
			m.put("updateFlag", fresh);
			m.put("hospitalName", text(hospital, "name"));
			m.put("responseTimeText", text(serviceTypes.get(s.serviceId), "responseHours") + "小时内回复");
			m.put("status", s.ended ? "ended" : s.started || s.serviceId == CONSULT ? "started" : "ordered");
			m.put("metaMap", meta);
			list.add(m);
		}
		return Reply.ok().put("myServiceList", list);
	}

	/**
	 * I17 serviceId, clinicId, data={content, imageList}: a consultation (service 103) with the
	 * clinic's doctor; its chat room "/c/ct/<productInstId>" has the user and the doctor.
	 */
	private Reply createConsult(Request req) {
		JsonObject d = clinic(req.required("clinicId", "缺少诊所编号"));
		int serviceId = req.integer("serviceId", -1);
		JsonObject product = product(d, serviceId);
		if (product == null) {
			return Reply.fail(-1, "该医生没有提供这项服务");
		}
		if (serviceId != CONSULT) {
			return Reply.fail(-1, "这项服务需要先下单购买");
		}
		String content = req.required("content", "请填写发病时间及主要症状");
		if (content.length() > MAX_TEXT) {
			return Reply.fail(-1, "症状描述不能超过" + MAX_TEXT + "个字");
		}
		String me = req.user().uuid;
		if (me.equals(text(d, "uuid"))) {
			return Reply.fail(-1, "不能向自己发起咨询");
		}
		List<String> images = strings(req.data().get("imageList"));
		if (images.size() > MAX_IMAGES) {
			return Reply.fail(-1, "最多上传" + MAX_IMAGES + "张图片");
		}
		Service s = new Service((int) store.nextId(), CONSULT, me, d, product.get("productId").getAsInt());
		s.content = content;
		s.images.addAll(images);
		s.channel = "/c/ct/" + s.id;
		s.started = true;
		chat.openRoom(s.channel, text(d, "name") + "咨询随访", me, List.of(me, text(d, "uuid")));
		services.put(s.id, s);
		StubServer.log("新咨询 " + s.id + "：" + me + " → " + text(d, "name") + "，聊天室 " + s.channel);
		return Reply.ok().put("productInstId", s.id).put("chatChannel", s.channel).put("channelId", s.channel);
	}

	/** I18: the consultation's detail (productInstExt, doctorDepart, zDoctor, zHospital, teams, imageList). */
	private Reply consultDetail(Request req) {
		Service s = myService(req.id("productInstId"), req.user().uuid);
		JsonObject d = s.doctor;
		int hospitalId = d.get("hospitalId").getAsInt();
		int departmentId = d.get("departmentId").getAsInt();
		JsonObject hospital = hospitals.get(hospitalId);
		JsonObject department = departments.get(departmentId);
		Map<String, Object> ext = new LinkedHashMap<>();
		ext.put("uuid", s.user);
		ext.put("content", s.content);
		ext.put("chatChannel", s.channel == null ? "" : s.channel);
		Map<String, Object> depart = new LinkedHashMap<>();
		depart.put("id", departmentId);
		depart.put("name", text(department, "name"));
		depart.put("hosptialId", hospitalId);
		Map<String, Object> doctor = member(req, d);
		doctor.put("UUID", text(d, "uuid"));
		doctor.put("professionalText", text(d, "description"));
		Map<String, Object> zHospital = new LinkedHashMap<>();
		zHospital.put("id", hospitalId);
		zHospital.put("name", text(hospital, "name"));
		zHospital.put("image", SeedImages.url(req, text(hospital, "image")));
		zHospital.put("regionCode", text(hospital, "regionCode"));
		List<Map<String, Object>> team = new ArrayList<>();
		List<Map<String, Object>> circle = new ArrayList<>();
		for (JsonObject other : clinics.values()) {
			if (other == d || other.get("departmentId").getAsInt() != departmentId) {
				continue;
			}
			(other.get("hospitalId").getAsInt() == hospitalId ? team : circle).add(member(req, other));
		}
		return Reply.ok().put("productInstId", s.id).put("productInstExt", ext).put("doctorDepart", depart)
				.put("zDoctor", doctor).put("zHospital", zHospital).put("departmentMembList", team)
				.put("circleMembList", circle).put("time", format("yyyy-MM-dd HH:mm", s.start))
				.put("imageList", s.images);
	}

	private Map<String, Object> member(Request req, JsonObject d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", d.get("doctorId").getAsInt());
		m.put("name", text(d, "name"));
		m.put("image", SeedImages.url(req, text(d, "image")));
		m.put("clinicId", String.valueOf(d.get("clinicId").getAsInt()));
		m.put("skill", text(d, "skill"));
		m.put("description", text(d, "description"));
		m.put("roleType", d.get("roleType").getAsInt());
		return m;
	}

	// ---- I22-I27: the order wizard (clinic cases) and payment ----

	/**
	 * I22, two forms. Questions step data={questions:[{content}], sid, caseId?, detailMap:{caseMode,
	 * caseContent, addReg}}: creates or rewrites the case. Files step data={caseId, sid, nodes:[ids]}:
	 * attaches the file nodes. Reply clinicCase {caseId, ...}.
	 */
	private Reply saveCase(Request req) {
		String me = req.user().uuid;
		JsonObject data = req.data();
		JsonElement questions = data.get("questions");
		JsonElement detail = data.get("detailMap");
		String caseId = req.str("caseId");
		ClinicCase c;
		if (caseId == null || caseId.isBlank() || "null".equals(caseId)) {
			if (questions == null || questions.isJsonNull()) {
				return Reply.fail(-1, "请先填写咨询问题");
			}
			int sid = req.integer("sid", -1);
			if (sid != SERIOUS_ILLNESS && sid != CHECKUP) {
				return Reply.fail(-1, "服务类型不正确");
			}
			c = new ClinicCase((int) store.nextId(), me);
			c.sid = sid;
			cases.put(c.id, c);
		} else {
			c = myCase(caseId, me);
		}
		if (c.paid && (questions != null && !questions.isJsonNull())) {
			return Reply.fail(-1, "订单已支付，不能再修改问题，请使用追问");
		}
		if (questions != null && !questions.isJsonNull()) {
			List<CaseQuestion> list = new ArrayList<>();
			for (JsonElement e : questions.isJsonArray() ? questions.getAsJsonArray() : new JsonArray()) {
				String text = e.isJsonObject() ? text(e.getAsJsonObject(), "content") : e.getAsString();
				if (text == null || text.isBlank()) {
					return Reply.fail(-1, "问题内容不能为空。");
				}
				if (text.length() > MAX_TEXT) {
					return Reply.fail(-1, "问题不能超过" + MAX_TEXT + "个字");
				}
				list.add(new CaseQuestion(String.valueOf(store.nextId()), text.trim()));
			}
			if (list.isEmpty()) {
				return Reply.fail(-1, "请至少填写一个问题");
			}
			c.questions.clear();
			c.questions.addAll(list);
		}
		if (detail != null && detail.isJsonObject()) {
			JsonObject dm = detail.getAsJsonObject();
			String mode = text(dm, "caseMode");
			c.mode = "2".equals(mode) ? "2" : "1";
			String content = text(dm, "caseContent");
			if (content == null || content.isBlank()) {
				return Reply.fail(-1, "请填写主诉");
			}
			c.content = content.trim();
		}
		JsonElement nodes = data.get("nodes");
		if (nodes != null && !nodes.isJsonNull()) {
			List<String> ids = strings(nodes);
			for (String id : ids) {
				if (!id.matches("\\d+")) {
					return Reply.fail(-1, "文件编号不正确: " + id);
				}
			}
			for (String id : ids) {
				if (!c.nodes.contains(id)) {
					c.nodes.add(id);
				}
			}
		}
		return Reply.ok().put("clinicCase", caseJson(c));
	}

	/** I23: binds the case to the clinic that will answer it (the clinic must offer the case's service). */
	private Reply bindCase(Request req) {
		ClinicCase c = myCase(req.id("caseId"), req.user().uuid);
		JsonObject d = clinic(req.id("clinicId"));
		if (product(d, c.sid) == null) {
			return Reply.fail(-1, "该医生没有提供这项服务");
		}
		if (c.paid && c.clinicId != null && c.clinicId != d.get("clinicId").getAsInt()) {
			return Reply.fail(-1, "订单已支付，不能更换医生");
		}
		c.clinicId = d.get("clinicId").getAsInt();
		return Reply.ok().put("clinicCase", caseJson(c));
	}

	/** I26 caseId, clinicId: result {payUrl (a payment token for doPayment), serviceId, caseId, price}. */
	private Reply beginPayment(Request req) {
		ClinicCase c = myCase(req.required("caseId", "缺少订单编号"), req.user().uuid);
		String clinicParam = req.str("clinicId");
		JsonObject d = clinicParam == null || clinicParam.isBlank() || "null".equals(clinicParam)
				? (c.clinicId == null ? null : clinics.get(c.clinicId)) : clinic(clinicParam);
		if (d == null) {
			return Reply.fail(-1, "请先选择医生");
		}
		if (c.questions.isEmpty()) {
			return Reply.fail(-1, "请先填写咨询问题");
		}
		if (c.paid) {
			return Reply.fail(-1, "订单已支付");
		}
		JsonObject product = product(d, c.sid);
		if (product == null) {
			return Reply.fail(-1, "该医生没有提供这项服务");
		}
		c.clinicId = d.get("clinicId").getAsInt();
		int price = price(product);
		String token = "casePay_" + store.nextId(); // a plain word: it comes back as data=<token>
		payments.put(token, new Payment(token, c.id, c.clinicId, price));
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("payUrl", token);
		result.put("serviceId", paymentServiceId(c.sid));
		result.put("caseId", String.valueOf(c.id));
		result.put("price", price);
		return Reply.ok().put("result", result);
	}

	/**
	 * I27 data=<payUrl>: result {paymentResult, paymentDesc}. The billing stand-in answers unpaid
	 * unless a test marked the case paid (markCasePaid); then the case is paid.
	 */
	private Reply doPayment(Request req) {
		String token = req.param("data") == null ? "" : req.param("data").trim();
		Payment p = payments.get(token);
		if (p == null) {
			return Reply.fail(-1, "支付信息不存在，请重新下单");
		}
		ClinicCase c = myCase(String.valueOf(p.caseId), req.user().uuid);
		Map<String, Object> result = new LinkedHashMap<>();
		if (!paidCases.contains(c.id)) {
			StubServer.log("支付: 订单 " + c.id + "（" + p.price + " 渔币）未支付");
			result.put("paymentResult", false);
			result.put("paymentDesc", UNPAID);
			return Reply.ok().put("result", result);
		}
		settle(c, p.clinicId);
		result.put("paymentResult", true);
		result.put("paymentDesc", "支付成功");
		result.put("productInstId", c.serviceInst);
		return Reply.ok().put("result", result);
	}

	/** The billing reports the case paid: the case is paid, with its service of the clinic it is bound to. */
	void markCasePaid(int caseId) {
		ClinicCase c = cases.get(caseId);
		if (c == null || c.clinicId == null) {
			throw new IllegalArgumentException("没有绑定医生的订单 " + caseId);
		}
		paidCases.add(caseId);
		settle(c, c.clinicId);
	}

	/** The billing has the user's payment for the next order of this clinic product (I28). */
	void markOrderPaid(String uuid, int clinicId, int productId) {
		paidOrders.add(uuid + "/" + clinicId + "/" + productId);
	}

	private void settle(ClinicCase c, int clinicId) {
		if (c.paid) {
			return;
		}
		c.paid = true;
		c.clinicId = clinicId;
		JsonObject d = clinics.get(clinicId);
		Service s = new Service((int) store.nextId(), c.sid, c.user, d, product(d, c.sid).get("productId").getAsInt());
		s.content = c.content;
		s.caseId = c.id;
		s.started = true;
		services.put(s.id, s);
		c.serviceInst = s.id;
		StubServer.log("支付: 订单 " + c.id + " 已支付");
	}

	/** I24 data={caseId, questions:[{content, questionId}]}: follow-up questions of a paid case. */
	private Reply continueCase(Request req) {
		ClinicCase c = myCase(req.required("caseId", "缺少订单编号"), req.user().uuid);
		if (!c.paid) {
			return Reply.fail(-1, "订单支付后才能追问");
		}
		List<CaseQuestion> added = new ArrayList<>();
		JsonElement qs = req.data().get("questions");
		for (JsonElement e : qs != null && qs.isJsonArray() ? qs.getAsJsonArray() : new JsonArray()) {
			String text = e.isJsonObject() ? text(e.getAsJsonObject(), "content") : e.getAsString();
			if (text == null || text.isBlank()) {
				return Reply.fail(-1, "追问内容不能为空");
			}
			if (text.length() > MAX_TEXT) {
				return Reply.fail(-1, "追问不能超过" + MAX_TEXT + "个字");
			}
			added.add(new CaseQuestion(String.valueOf(store.nextId()), text.trim()));
		}
		if (added.isEmpty()) {
			return Reply.fail(-1, "请输入追问内容");
		}
		c.followUps.addAll(added);
		return Reply.fail(0, "追问已提交，医生回复后会通知您");
	}

	/** I25 data={caseId, isDoctor}: resultMap {questionList, detailQuestionList, userGeneral, caseDetail, fileList}. */
	private Reply caseDetail(Request req) {
		String me = req.user().uuid;
		String id = req.required("caseId", "缺少订单编号");
		ClinicCase c = cases.get(number(id));
		boolean doctor = c != null && c.clinicId != null && me.equals(text(clinics.get(c.clinicId), "uuid"));
		if (c == null || (!c.user.equals(me) && !doctor)) {
			return Reply.fail(-1, "订单不存在");
		}
		User u = store.userById(c.user);
		Map<String, Object> caseDetail = new LinkedHashMap<>();
		caseDetail.put("caseId", c.id);
		caseDetail.put("caseMode", c.mode);
		caseDetail.put("caseModeText", "2".equals(c.mode) ? "为他人咨询" : "为本人咨询");
		caseDetail.put("caseContent", c.content);
		caseDetail.put("serviceId", c.sid);
		caseDetail.put("paid", c.paid);
		List<Map<String, Object>> files = new ArrayList<>();
		for (String node : c.nodes) { // served by Files at /file/node/<id>
			files.add(Map.of("nodeId", node, "path", req.baseUrl() + "/file/node/" + node));
		}
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("questionList", questionsJson(c.questions));
		map.put("detailQuestionList", questionsJson(c.followUps));
		map.put("userGeneral", u != null ? u.general() : Map.of("UUID", c.user));
		map.put("caseDetail", caseDetail);
		map.put("fileList", files);
		return Reply.ok().put("resultMap", map);
	}

	private static List<Map<String, Object>> questionsJson(List<CaseQuestion> qs) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (CaseQuestion q : qs) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("questionId", q.id);
			m.put("content", q.content);
			m.put("answer", q.answer == null ? "" : q.answer);
			out.add(m);
		}
		return out;
	}

	private Map<String, Object> caseJson(ClinicCase c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("caseId", c.id);
		m.put("sid", c.sid);
		m.put("caseMode", c.mode);
		m.put("caseContent", c.content);
		m.put("clinicId", c.clinicId);
		m.put("questionCount", c.questions.size());
		m.put("nodes", c.nodes);
		m.put("paid", c.paid);
		return m;
	}

	// ---- I28-I32: follow-up (trace) services ----

	/**
	 * I28: orders a follow-up service (5 VIP, 102 team) of the clinic; unpaid, free products too,
	 * unless a test marked the order paid (markOrderPaid). A paid order makes a new service with
	 * chat room "/c/tr/<productInstId>" (the user, the doctor, for 102 also the doctor's department
	 * colleagues) and a follow-up conversation.
	 */
	private Reply orderTrace(Request req) {
		JsonObject d = clinic(req.id("clinicId"));
		int productId = number(req.id("productId"));
		JsonObject product = null;
		for (JsonElement e : d.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("productId").getAsInt() == productId) {
				product = e.getAsJsonObject();
			}
		}
		if (product == null) {
			return Reply.fail(-1, "该医生没有提供这项服务");
		}
		int serviceId = product.get("serviceId").getAsInt();
		if (serviceId != VIP && serviceId != TEAM) {
			return Reply.fail(-1, "这项服务不能直接购买");
		}
		String me = req.user().uuid;
		if (me.equals(text(d, "uuid"))) {
			return Reply.fail(-1, "不能购买自己的服务");
		}
		if (!paidOrders.remove(me + "/" + d.get("clinicId").getAsInt() + "/" + productId)) {
			StubServer.log("购买随访服务: " + me + " 的订单（" + price(product) + " 渔币）未支付");
			return Reply.fail(-1, UNPAID);
		}
		Service s = new Service((int) store.nextId(), serviceId, me, d, productId);
		s.content = text(serviceTypes.get(serviceId), "displayName");
		s.channel = "/c/tr/" + s.id;
		List<String> members = new ArrayList<>(List.of(me, text(d, "uuid")));
		if (serviceId == TEAM) {
			for (JsonObject other : clinics.values()) {
				if (other != d && other.get("hospitalId").getAsInt() == d.get("hospitalId").getAsInt()
						&& other.get("departmentId").getAsInt() == d.get("departmentId").getAsInt()) {
					members.add(text(other, "uuid"));
				}
			}
		}
		chat.openRoom(s.channel, text(d, "name") + text(serviceTypes.get(serviceId), "displayName"), me, members);
		services.put(s.id, s);
		StubServer.log("购买随访服务 " + s.id + "：" + me + " 向 " + text(d, "name") + " 已支付");
		return Reply.ok().put("productInstId", s.id).put("channel", s.channel).put("channelId", s.channel)
				.put("serviceType", serviceId).put("clinicId", d.get("clinicId").getAsInt());
	}

	/** I29 data={fileNameList:[folder names]}: the health-file folders the doctor may read during the service. */
	private Reply chooseTraceFolders(Request req) {
		Service s = myTrace(req.id("productInstId"), req.user().uuid);
		if (s.ended) {
			return Reply.fail(-1, "服务已结束");
		}
		List<String> names = strings(req.data().get("fileNameList"));
		for (String n : names) {
			if (n.isBlank() || n.contains("/")) {
				return Reply.fail(-1, "文件夹名称不正确: " + n);
			}
		}
		s.traceFolders.clear();
		s.traceFolders.addAll(new LinkedHashSet<>(names));
		return Reply.ok().put("fileNameList", s.traceFolders);
	}

	/** I30: starts the bought service; the chat room is then used through getChatRoomInfo. */
	private Reply startTrace(Request req) {
		Service s = myTrace(req.id("productInstId"), req.user().uuid);
		if (s.doctor.get("clinicId").getAsInt() != number(req.id("clinicId"))) {
			return Reply.fail(-1, "服务与诊所不符");
		}
		if (s.ended) {
			return Reply.fail(-1, "服务已结束");
		}
		s.started = true;
		return Reply.ok().put("channel", s.channel).put("channelId", s.channel);
	}

	/** W: ends the service (the user or the doctor); the conversation stays readable. */
	private Reply endTrace(Request req) {
		Service s = myTrace(req.id("productInstId"), req.user().uuid);
		if (s.doctor.get("clinicId").getAsInt() != number(req.id("clinicId"))) {
			return Reply.fail(-1, "服务与诊所不符");
		}
		s.ended = true;
		return Reply.ok();
	}

	/** I31 data={start, limit, prodInstId}: feedList = [GeneralFeed] of the conversation, newest first. */
	private Reply traceChat(Request req) {
		Service s = myTrace(req.required("prodInstId", "缺少服务编号"), req.user().uuid);
		int start = Math.max(0, req.integer("start", 0));
		int limit = req.integer("limit", 20);
		limit = limit <= 0 ? 20 : Math.min(limit, 100);
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = s.feeds.size() - 1 - start; i >= 0 && list.size() < limit; i--) {
			list.add(traceFeedJson(s, s.feeds.get(i)));
		}
		return Reply.ok().put("feedList", list).put("doctorUuid", text(s.doctor, "uuid"));
	}

	/** I32 entityName=traceService, entityId=<productInstId>, data={content}. */
	private Reply addTraceChat(Request req) {
		String entity = req.param("entityName");
		if (entity != null && !entity.isBlank() && !"traceService".equals(entity)) {
			return Reply.fail(-1, "不支持的类型: " + entity);
		}
		Service s = myTrace(req.param("entityId"), req.user().uuid);
		if (s.ended) {
			return Reply.fail(-1, "服务已结束");
		}
		String content = req.required("content", "请输入内容");
		if (content.length() > MAX_TEXT) {
			return Reply.fail(-1, "内容不能超过" + MAX_TEXT + "个字");
		}
		TraceFeed f = new TraceFeed(String.valueOf(store.nextId()), req.user().uuid, content, System.currentTimeMillis());
		s.feeds.add(f);
		return Reply.ok().put("feed", traceFeedJson(s, f));
	}

	private Map<String, Object> traceFeedJson(Service s, TraceFeed f) {
		User u = store.userById(f.author());
		Map<String, Object> user = u != null ? u.general() : new LinkedHashMap<>(Map.of("UUID", f.author()));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("feedId", f.id());
		m.put("entityName", "traceService");
		m.put("entityId", String.valueOf(s.id));
		m.put("content", f.content());
		m.put("richContent", f.content());
		m.put("timestamp", String.valueOf(f.time()));
		m.put("user", user);
		m.put("likeCount", 0);
		m.put("shareCount", 0);
		m.put("commentCount", 0);
		m.put("deleted", false);
		return m;
	}

	// ---- helpers ----

	/** DoctorClinicInfo / ClinicHomePageInfo keys as the caller sees the doctor. */
	private Map<String, Object> doctorJson(Request req, JsonObject d) {
		JsonObject hospital = hospitals.get(d.get("hospitalId").getAsInt());
		JsonObject department = departments.get(d.get("departmentId").getAsInt());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("clinicId", d.get("clinicId").getAsInt());
		m.put("doctorId", d.get("doctorId").getAsInt());
		m.put("doctorName", text(d, "name"));
		m.put("name", text(d, "name"));
		m.put("UUID", text(d, "uuid"));
		m.put("image", req == null ? SeedImages.PATH + text(d, "image") : SeedImages.url(req, text(d, "image")));
		m.put("roleType", d.get("roleType").getAsInt());
		m.put("skill", text(d, "skill"));
		m.put("description", text(d, "description"));
		m.put("hospital", text(hospital, "name"));
		m.put("hospitalId", d.get("hospitalId").getAsInt());
		m.put("department", text(department, "name"));
		m.put("departmentId", d.get("departmentId").getAsInt());
		m.put("currentUserHasLike", req != null && req.user() != null && isFollowing(req.user().uuid, d.get("clinicId").getAsInt()));
		return m;
	}

	private Map<String, Object> hospitalJson(Request req, JsonObject h) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", h.get("id").getAsInt());
		m.put("name", text(h, "name"));
		m.put("image", SeedImages.url(req, text(h, "image")));
		m.put("regionCode", text(h, "regionCode"));
		return m;
	}

	private static Map<String, Object> departmentJson(JsonObject d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", d.get("id").getAsInt());
		m.put("name", text(d, "name"));
		return m;
	}

	/** The seed doctor of a clinic id (text), or a failure. */
	private JsonObject clinic(String id) {
		JsonObject d = clinics.get(number(id));
		if (d == null) {
			throw new Reply.Failure(-1, "诊所不存在");
		}
		return d;
	}

	private JsonObject doctorOfUser(String uuid) {
		return clinics.values().stream().filter(d -> uuid.equals(text(d, "uuid"))).findFirst().orElse(null);
	}

	private static JsonObject product(JsonObject doctor, int serviceId) {
		for (JsonElement e : doctor.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("serviceId").getAsInt() == serviceId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static int price(JsonObject product) {
		return number(text(product, "price")) < 0 ? 0 : number(text(product, "price"));
	}

	/** OrderPaymentActivity's numbering: 1 VIP, 2 serious illness, 3 follow-up, 4 check-up, 5 team. */
	private static int paymentServiceId(int clinicServiceId) {
		return switch (clinicServiceId) {
		case VIP -> 1;
		case CONSULT -> 3;
		case TEAM -> 5;
		default -> clinicServiceId;
		};
	}

	/** A service of which the caller is the user or the doctor. */
	private Service myService(String id, String me) {
		Service s = services.get(number(id));
		if (s == null || (!s.user.equals(me) && !me.equals(text(s.doctor, "uuid")))) {
			throw new Reply.Failure(-1, "服务不存在");
		}
		return s;
	}

	private Service myTrace(String id, String me) {
		Service s = myService(id, me);
		if (s.serviceId != VIP && s.serviceId != TEAM) {
			throw new Reply.Failure(-1, "这不是随访服务");
		}
		return s;
	}

	private ClinicCase myCase(String id, String me) {
		ClinicCase c = cases.get(number(id));
		if (c == null || !c.user.equals(me)) {
			throw new Reply.Failure(-1, "订单不存在");
		}
		return c;
	}

	/** A JSON array (or one value) as trimmed, non-empty strings. */
	private static List<String> strings(JsonElement e) {
		List<String> out = new ArrayList<>();
		if (e == null || e.isJsonNull()) {
			return out;
		}
		Collection<JsonElement> items = new ArrayList<>();
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(items::add);
		} else {
			items.add(e);
		}
		for (JsonElement x : items) {
			if (x != null && x.isJsonPrimitive() && !x.getAsString().isBlank()) {
				out.add(x.getAsString().trim());
			}
		}
		return out;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(String s) {
		try {
			return s == null ? -1 : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
