/*
 * Stand-in for the app's backend (test code): the health-file archive (notes/api.md 4.J) and the
 * medical-record folders a user shares with a consultation (4.I, I19-I21). Each user has folders
 * and files in memory; uploads keep their bytes, which are served back at an absolute node path
 * with the one Content-Type the app's download handler accepts.
 */
package com.oblerio.yixin.server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Files {
	/** The only Content-Type BusinessLogic.downloadFile's BinaryHttpResponseHandler lets through. */
	static final String DOWNLOAD_TYPE = "application/octet-stream; charset=utf-8";
	/** MyfileDocConst: type code -> type name. */
	private static final Map<String, String> TYPES = Map.of("1", "病历", "2", "健康资料", "3", "检查单", "4", "化验单", "5",
			"其他");
	private static final int MAX_FOLDER_NAME = 30;
	private static final int MAX_FILE_BYTES = 20 * 1024 * 1024;
	private static final DateTimeFormatter CREATE_DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", Locale.ROOT);

	/** One stored file (FileInfo: node + fileInformation). */
	private record Doc(int id, String nodeId, String owner, String dir, String title, String description, String type,
			String ext, byte[] bytes, long time) {
	}

	private final Store store;
	/** uuid -> folder names, in the order made */
	private final Map<String, Set<String>> folders = new LinkedHashMap<>();
	/** every file, oldest first */
	private final List<Doc> docs = new ArrayList<>();
	/** productInstId -> uuid -> folders shared with that consultation */
	private final Map<String, Map<String, Set<String>>> shared = new LinkedHashMap<>();

	Files(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.path("/app/file/getUserFileDir.do", this::folderList);
		router.path("/pagelet/partial/ajax/file-wrap/createNewFolder.do", this::createFolder);
		router.path("/file/queryFileList.do", this::fileList);
		router.path("/file/FileUploadForMobile.do", this::upload);
		router.path("/file/node/{node}", this::download).open();
		router.path("/app/consult/getFileList/{uuid}/{productInstId}.do", this::consultFolders);
		router.path("/consult/open/{dirName}/{productInstId}.do", req -> share(req, true));
		router.path("/consult/close/{dirName}/{productInstId}.do", req -> share(req, false));
	}

	// ---- J1-J5 ----

	/** J1: dir = [HealthFileDir {dirName}] of the caller, in the order made. */
	private Reply folderList(Request req) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String name : folders(req.user().uuid)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("dirName", name);
			m.put("fileCount", docs.stream().filter(d -> d.owner.equals(req.user().uuid) && d.dir.equals(name)).count());
			out.add(m);
		}
		return Reply.ok().put("dir", out);
	}

	/** J2 folderName=<name>: a new, empty folder. */
	private Reply createFolder(Request req) {
		String name = req.required("folderName", "请输入文件夹名称");
		checkFolderName(name);
		Set<String> mine = folders(req.user().uuid);
		if (mine.contains(name)) {
			return Reply.fail(-1, "文件夹“" + name + "”已存在");
		}
		mine.add(name);
		return Reply.ok().put("dirName", name);
	}

	/**
	 * J3 data={start, pageSize, parentPath, uuid}: fileList = [FileInfo] of that folder, newest
	 * first. Another user's folder can be read only when it is shared with a consultation.
	 */
	private Reply fileList(Request req) {
		String me = req.user().uuid;
		String owner = req.str("uuid") == null || req.str("uuid").isBlank() ? me : req.str("uuid").trim();
		String dir = req.str("parentPath") == null ? "" : req.str("parentPath").trim();
		if (store.userById(owner) == null) {
			return Reply.fail(-1, "用户不存在");
		}
		if (!owner.equals(me) && shared.values().stream().noneMatch(m -> m.getOrDefault(owner, Set.of()).contains(dir))) {
			return Reply.fail(-1, "无权查看该文件夹");
		}
		int start = Math.max(0, req.integer("start", 0));
		int size = req.integer("pageSize", 20);
		size = size <= 0 ? 20 : Math.min(size, 200);
		List<Doc> inDir = docs.stream().filter(d -> d.owner.equals(owner) && d.dir.equals(dir)).toList();
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = inDir.size() - 1 - start; i >= 0 && out.size() < size; i--) {
			out.add(fileInfo(inDir.get(i), req.baseUrl()));
		}
		return Reply.ok().put("fileList", out).put("total", inDir.size());
	}

	/**
	 * J4 multipart: the one file part (named after the title), title, type (1-5), discription and
	 * dirName (folder; when absent the folder named after the type). Reply nId = the node id.
	 */
	private Reply upload(Request req) {
		List<Request.Part> files = req.files();
		if (files.isEmpty()) {
			return Reply.fail(-1, "请选择要上传的文件");
		}
		Request.Part file = files.get(0);
		if (file.bytes().length == 0) {
			return Reply.fail(-1, "上传的文件是空的");
		}
		if (file.bytes().length > MAX_FILE_BYTES) {
			return Reply.fail(-1, "文件不能超过20M");
		}
		String title = req.param("title");
		if (title == null || title.isBlank()) {
			title = file.name(); // the part itself is named after the title
		}
		if (title == null || title.isBlank()) {
			return Reply.fail(-1, "请输入文件名称");
		}
		String type = req.param("type") == null ? "5" : req.param("type").trim();
		if (!TYPES.containsKey(type)) {
			return Reply.fail(-1, "文件类型不正确");
		}
		String dir = req.param("dirName") == null || req.param("dirName").isBlank() ? TYPES.get(type)
				: req.param("dirName").trim();
		checkFolderName(dir);
		String me = req.user().uuid;
		folders(me).add(dir);
		int id = (int) store.nextId();
		String ext = extension(file);
		Doc d = new Doc(id, String.valueOf(id), me, dir, title.trim(), req.param("discription") == null ? ""
				: req.param("discription").trim(), type, ext, file.bytes(), System.currentTimeMillis());
		docs.add(d);
		StubServer.log("健康档案: " + me + " 上传 " + d.title + "." + ext + "（" + file.bytes().length + " 字节）到 " + dir);
		return Reply.ok().put("nId", d.nodeId).put("fileInfo", fileInfo(d, req.baseUrl()));
	}

	/** J5 GET node.path: the bytes as uploaded, as application/octet-stream; charset=utf-8. */
	private Reply download(Request req) {
		String node = req.id("node");
		int dot = node.indexOf('.');
		String id = dot < 0 ? node : node.substring(0, dot);
		for (Doc d : docs) {
			if (d.nodeId.equals(id)) {
				return Reply.raw(DOWNLOAD_TYPE, d.bytes);
			}
		}
		Reply r = Reply.raw("text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
		r.status = 404;
		return r;
	}

	// ---- I19-I21: folders shared with a consultation ----

	/** I19: alldirList = every folder of the user with open = shared with this consultation. */
	private Reply consultFolders(Request req) {
		String owner = req.id("uuid");
		if (owner == null || owner.isBlank() || "null".equals(owner)) {
			owner = req.user().uuid;
		}
		if (store.userById(owner) == null) {
			return Reply.fail(-1, "用户不存在");
		}
		String consult = consultId(req);
		Set<String> open = shared.getOrDefault(consult, Map.of()).getOrDefault(owner, Set.of());
		List<Map<String, Object>> out = new ArrayList<>();
		for (String name : folders(owner)) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("dirName", name);
			m.put("open", open.contains(name));
			m.put("isOpen", open.contains(name));
			out.add(m);
		}
		return Reply.ok().put("alldirList", out);
	}

	/** I20, I21: share or unshare one of the caller's folders with the consultation. */
	private Reply share(Request req, boolean open) {
		String me = req.user().uuid;
		String dir = req.id("dirName") == null ? "" : req.id("dirName").trim();
		if (!folders(me).contains(dir)) {
			return Reply.fail(-1, "文件夹“" + dir + "”不存在");
		}
		Map<String, Set<String>> byUser = shared.computeIfAbsent(consultId(req), k -> new LinkedHashMap<>());
		Set<String> mine = byUser.computeIfAbsent(me, k -> new LinkedHashSet<>());
		if (open) {
			mine.add(dir);
		} else {
			mine.remove(dir);
		}
		return Reply.ok();
	}

	// ---- helpers ----

	private Set<String> folders(String uuid) {
		return folders.computeIfAbsent(uuid, k -> new LinkedHashSet<>());
	}

	private static String consultId(Request req) {
		String id = req.id("productInstId");
		if (id == null || !id.trim().matches("\\d+")) {
			throw new Reply.Failure(-1, "咨询编号不正确");
		}
		return id.trim();
	}

	/** Folder names travel raw in paths (/consult/open/{dirName}/...), so no slashes. */
	private static void checkFolderName(String name) {
		if (name.length() > MAX_FOLDER_NAME) {
			throw new Reply.Failure(-1, "文件夹名称不能超过" + MAX_FOLDER_NAME + "个字");
		}
		if (name.contains("/") || name.contains("\\") || name.contains(";") || name.contains("?")) {
			throw new Reply.Failure(-1, "文件夹名称不能包含 / \\ ; ?");
		}
	}

	/** The extension of the uploaded file name (lower case), else one guessed from the bytes. */
	private static String extension(Request.Part file) {
		String name = file.filename() == null ? "" : file.filename();
		int dot = name.lastIndexOf('.');
		if (dot >= 0 && dot < name.length() - 1 && name.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
			return name.substring(dot + 1).toLowerCase(Locale.ROOT);
		}
		byte[] b = file.bytes();
		if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
			return "jpg";
		}
		if (b.length > 4 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "png";
		}
		if (b.length > 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') {
			return "pdf";
		}
		return "txt";
	}

	/** FileInfo: node {id, fileName, path, nodeContentType, userId} and fileInformation {ID, UUID, ...}. */
	private static Map<String, Object> fileInfo(Doc d, String baseUrl) {
		Map<String, Object> node = new LinkedHashMap<>();
		node.put("id", d.nodeId);
		node.put("fileName", d.title.replaceAll("[/\\\\]", "_") + "." + d.ext); // also the local file name
		node.put("path", baseUrl + "/file/node/" + d.nodeId + "." + d.ext);
		node.put("nodeContentType", d.ext);
		node.put("userId", d.owner);
		node.put("parentPath", d.dir);
		var t = Instant.ofEpochMilli(d.time).atZone(ZoneId.systemDefault());
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("ID", d.id);
		info.put("UUID", d.owner);
		info.put("fileInfoName", d.title);
		info.put("fileInfoDescription", d.description);
		info.put("fileInfoType", TYPES.get(d.type));
		info.put("createDate", t.format(CREATE_DATE));
		info.put("expand1", d.type);
		info.put("expand2", t.toLocalDate().toString());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("node", node);
		m.put("fileInformation", info);
		return m;
	}
}
