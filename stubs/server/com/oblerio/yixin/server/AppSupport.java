/*
 * Stand-in for the app's backend (test code): the app's own upkeep (notes/api.md 4.N). The
 * version file read by UpdateManager, crash reports from CrashHandler and feedback from
 * FeedbackActivity, which are stored in memory.
 */
package com.oblerio.yixin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;

final class AppSupport {
	/** The installed app is versionCode 1 (AndroidManifest.xml), so this says "no newer version". */
	static final String CURRENT_VERSION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<update><versionCode>1</versionCode><versionName>1.0</versionName><info>当前已是最新版本</info></update>\n";

	private final Store store;

	AppSupport(Store store) {
		this.store = store;
	}

	void register(Router router) {
		router.path("/mobile/ver/version_healthy.xml", this::version).open();
		router.path("/ma/api/logCrash.do", this::crashReport).open();
		router.path("/ma/api/feedback.do", this::feedback).open();
	}

	/**
	 * N1: &lt;update&gt;&lt;versionCode/&gt;&lt;versionName/&gt;&lt;url/&gt;&lt;info/&gt;&lt;/update&gt;. Served as
	 * is: the document set by a test, else the file named by -Dstub.versionFile, else CURRENT_VERSION.
	 */
	private Reply version(Request req) throws IOException {
		String xml = store.versionXml;
		byte[] bytes;
		if (xml != null) {
			bytes = xml.getBytes(StandardCharsets.UTF_8);
		} else if (System.getProperty("stub.versionFile", "").isBlank()) {
			bytes = CURRENT_VERSION.getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = Path.of(System.getProperty("stub.versionFile"));
			if (!Files.isReadable(file)) {
				throw new Reply.Failure(-1, "版本文件不存在: " + file);
			}
			bytes = Files.readAllBytes(file);
		}
		return Reply.raw("text/xml;charset=UTF-8", bytes);
	}

	/** N2 data={app_name, app_version, content}; content is CrashHandler's JSON text (UUID, stacktrace, ...). */
	private Reply crashReport(Request req) {
		String content = req.str("content");
		if (content == null || content.isBlank()) {
			return Reply.fail(-1, "崩溃报告内容为空");
		}
		String userId = req.user() != null ? req.user().uuid : null;
		try {
			JsonElement uuid = Codec.parseJson(content).getAsJsonObject().get("UUID");
			userId = uuid != null && !uuid.isJsonNull() ? uuid.getAsString() : userId;
		} catch (RuntimeException e) {
			// not CrashHandler's JSON: stored as text all the same
		}
		store.crashReports.add(new Store.CrashReport(System.currentTimeMillis(), req.str("app_name"),
				req.str("app_version"), content, userId));
		StubServer.log("崩溃报告: " + req.str("app_name") + " " + req.str("app_version") + "，" + content.length() + " 字");
		return Reply.ok();
	}

	/** N3 data={feedback, app_version, app_name, os_version, contact_type, contact_content}. */
	private Reply feedback(Request req) {
		String text = req.required("feedback", "请输入反馈内容");
		if (text.length() > 240) {
			return Reply.fail(-1, "反馈内容不能超过240个字");
		}
		store.feedbacks.add(new Store.Feedback(System.currentTimeMillis(), text, req.str("app_name"),
				req.str("app_version"), req.str("os_version"), req.str("contact_type"), req.str("contact_content"),
				req.user() != null ? req.user().uuid : null));
		StubServer.log("意见反馈: " + text);
		return Reply.ok();
	}
}
