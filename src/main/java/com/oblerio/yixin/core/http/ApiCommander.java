/*
 * Builds request parameters and endpoint paths for the app's server calls, then hands each request
 * to the static YixinClient helpers (get, post or getBinary) together with the caller's response
 * handler, which receives the outcome. The class has no fields, so methods are independent of one
 * another, build their parameters locally and need no call order. Most methods serialize a HashMap
 * with Gson into a single "data" parameter. Others put percent-encoded JSON or IDs straight into
 * the path or query string, send a form-encoded StringEntity body, or attach a File as a multipart
 * part with URL-encoded JSON metadata. Outside state is read only from AppUtils constants,
 * DeviceUtils and the UUID stored through SharedPreferencesHelper.
 */
package com.oblerio.yixin.core.http;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.ProgressListener;
import com.loopj.android.http.RequestParams;
import com.oblerio.sharedPref.ConfigValueTag;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.common.utils.AppUtils;
import com.oblerio.yixin.common.utils.DeviceUtils;
import com.oblerio.yixin.core.model.AttributeModel;
import com.oblerio.yixin.core.model.EntityOneRecord;
import com.oblerio.yixin.core.model.JSActionLogModel;
import com.oblerio.yixin.ui.activities.ConsultContinueActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * Holds no state between calls, so any instance behaves like any other, and concurrent calls share
 * nothing inside this class.
 */
public class ApiCommander {

	/**
	 * The login name is sent under the key "value", not "name", alongside pwd and type in one JSON
	 * "data" parameter. HashMap iteration decides key order in the JSON, so that order is not
	 * fixed.
	 */
	public void login(AsyncHttpResponseHandler handler, String name, String pwd,
			String type) {
		RequestParams rp = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("value", name);
		map.put("pwd", pwd);
		map.put("type", type);
		rp.put("data", new Gson().toJson(map));
		YixinClient.get("/Gateway/a?service=user&method=dologin", rp, handler);
	}

	/**
	 * Splices the id into a JSON-like literal directly in the URL, where %7b and %7d are the
	 * percent-encoded braces. For example, id "15" yields data=%7bid:15%7d, which the server
	 * decodes to {id:15}. The id is appended as-is, and null is passed in place of RequestParams.
	 */
	public void getNewsDetail(AsyncHttpResponseHandler handler, String id) {
		String data = "%7bid:" + id + "%7d";
		YixinClient.get("/Gateway/a?service=CMS&method=GetNewsDetail&data=" + data,
				null, handler);
	}

	/**
	 * The call takes no arguments but still sends data as the percent-encoded empty object %7b%7d,
	 * which decodes to {}.
	 */
	public void getTips(AsyncHttpResponseHandler handler) {
		String data = "%7b%7d";
		YixinClient.get("/Gateway/a?service=tip&method=getTips&data=" + data,
				null, handler);
	}

	/**
	 * Same empty-object data pattern as getTips, aimed at the messagecenter service.
	 */
	public void getNotifycationCount(AsyncHttpResponseHandler handler) {
		String data = "%7b%7d";
		YixinClient.get("/Gateway/a?service=messagecenter&method=getMessageCenterInfo&data="
				+ data, null, handler);
	}

	/**
	 * Arguments become path segments rather than parameters. tags 3, start 0 and end 20 give
	 * /news/queryAllNews4Mobile/3/0/20.do. The two-argument YixinClient.get overload is used
	 * because nothing else is sent.
	 */
	public void getAllNewsList(AsyncHttpResponseHandler handler, int tags,
			int start, int end) {

		StringBuilder builder = new StringBuilder();
		builder.append("/news/queryAllNews4Mobile/");
		builder.append(tags).append("/");
		builder.append(start).append("/");
		builder.append(end).append(".do");

		YixinClient.get(builder.toString(), handler);
	}

	/**
	 * This int overload quotes the id and sends it through RequestParams instead of in the URL. id
	 * 15 produces data {id:"15"}, with the key itself left unquoted because the text is built by
	 * hand rather than by Gson.
	 */
	public void getNewsDetail(AsyncHttpResponseHandler handler, int id) {
		RequestParams rp = new RequestParams();
		rp.put("data", "{id:" + '"' + id + '"' + "}");
		YixinClient.get("/Gateway/a?service=CMS&method=GetNewsDetail", rp,
				handler);
	}

	/**
	 * Same empty-object data pattern as getTips, aimed at the weather service.
	 */
	public void getWeatherInfo(AsyncHttpResponseHandler handler) {

		String data = "%7b%7d";
		YixinClient.get(
				"/Gateway/a?service=weather&method=getWeatherInfo&data=" + data,
				null, handler);
	}

	/**
	 * The display name goes unquoted inside the percent-encoded braces and is not URL-encoded. For
	 * example, "abc" gives data=%7bnickName:abc%7d.
	 */
	public void getUserGeneralByDisplayName(AsyncHttpResponseHandler handler,
			String displayName) {
		String data = "%7bnickName:" + displayName + "%7d";
		YixinClient.get("/Gateway/a?service=user&method=getusergeneral&data="
				+ data, null, handler);
	}

	/**
	 * Calls the same getusergeneral method as getUserGeneralByDisplayName, but with an empty
	 * object, so no nickName key is sent.
	 */
	public void getUserGeneral(AsyncHttpResponseHandler handler) {

		String data = "%7b%7d";
		YixinClient.get("/Gateway/a?service=user&method=getusergeneral&data="
				+ data, null, handler);
	}

	/**
	 * Same empty-object data pattern, aimed at the user service's getuserinfo method.
	 */
	public void getUserInfo(AsyncHttpResponseHandler handler) {
		String data = "%7b%7d";
		YixinClient.get("/Gateway/a?service=user&method=getuserinfo&data="
				+ data, null, handler);
	}

	/**
	 * Requests attribute history over a fixed, wide date window. getPressureHistory and
	 * getSugarHistory build the identical payload and differ only in the attrId integer, so any
	 * change to the window or keys has to be repeated in all three.
	 */
	public void getWeightHistory(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDay", "2000-01-01");
		map.put("endDay", "2119-12-29");
		map.put("attrId", 10002);
		// The key is added only when non-null, so a null argument leaves targetUserUUID out of the
		// JSON entirely instead of sending it as null.
		if (targetUserUUID != null) {
			map.put("targetUserUUID", targetUserUUID);
		}
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get(
				"/Gateway/a?service=HWidget&method=GetHistoryAttributeDataById",
				rp, handler);
	}

	/**
	 * Same payload shape as getWeightHistory, with attrId 10001.
	 */
	public void getPressureHistory(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDay", "2000-01-01");
		map.put("endDay", "2119-12-29");
		map.put("attrId", 10001);
		if (targetUserUUID != null) {
			map.put("targetUserUUID", targetUserUUID);
		}
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get(
				"/Gateway/a?service=HWidget&method=GetHistoryAttributeDataById",
				rp, handler);

	}

	/**
	 * Same payload shape as getWeightHistory, with attrId 10003.
	 */
	public void getSugarHistory(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDay", "2000-01-01");
		map.put("endDay", "2119-12-29");
		map.put("attrId", 10003);
		if (targetUserUUID != null) {
			map.put("targetUserUUID", targetUserUUID);
		}
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get(
				"/Gateway/a?service=HWidget&method=GetHistoryAttributeDataById",
				rp, handler);
	}

	/**
	 * Differs from the other history calls. It targets a .do endpoint and sends the identifier
	 * under entityId as the string "10004", which Gson writes quoted, rather than as an int
	 * attrId.
	 */
	public void getTemperatureHistory(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("startDay", "2000-01-01");
		map.put("endDay", "2119-12-29");
		map.put("entityId", "10004");
		if (targetUserUUID != null) {
			map.put("targetUserUUID", targetUserUUID);
		}
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/appattr/queryRecords.do", rp, handler);

	}

	/**
	 * No JSON payload. The optional user goes in a plain uuid parameter, while the date range and
	 * the 00000 segment are fixed in the path.
	 */
	public void downloadCommonLogHistory(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();

		if (targetUserUUID != null) {
			rp.put("uuid", targetUserUUID);
		}

		YixinClient
				.get("/healthlog/queryRecord/2000-01-01/2119-12-29/00000/query.do",
						rp, handler);

	}

	/**
	 * The free-text content is wrapped as {"content": ...} in the data parameter and sent with
	 * get, not post.
	 */
	public void uploadCommonLog(AsyncHttpResponseHandler handler, String content) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/healthlog/save/commonlog.do", rp, handler);
	}

	/**
	 * Builds {"attributeList":[...]} by hand around Gson's array output. That text becomes the
	 * value of data, and the resulting key=value string is sent as a UTF-8 form-encoded request
	 * body through post. An empty list yields {"attributeList":[]}. UnsupportedEncodingException
	 * is declared for the StringEntity constructor.
	 */
	public void saveAttribureData(AsyncHttpResponseHandler handler,
			List<AttributeModel> list) throws UnsupportedEncodingException {
		Gson gson = new Gson();
		String json = gson.toJson(list, list.getClass());
		String data = "{\"attributeList\":" + json + "}";
		RequestParams rp = new RequestParams("data", data);
		// RequestParams.toString renders data=<json>. That string becomes the raw body, so the
		// content type set on the next line is what tells the server to read it as form data.
		StringEntity entity = new StringEntity(rp.toString(), "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
		entity.setContentEncoding("UTF-8");
		YixinClient.post("/Gateway/a?service=HWidget&method=SubmitAttributeData",
				entity, handler);
	}

	/**
	 * Uses the same body construction as saveAttribureData. entityId goes through gson.toJson, so
	 * it arrives quoted and escaped: "10004" gives {"entityId":"10004","records":[...]}. A null
	 * entityId would appear as null.
	 */
	public void addRecords(AsyncHttpResponseHandler handler,
			List<EntityOneRecord> list, String entityId)
			throws UnsupportedEncodingException {
		Gson gson = new Gson();
		String json = gson.toJson(list, list.getClass());
		String data = "{\"entityId\":" + gson.toJson(entityId)
				+ ",\"records\":" + json + "}";
		RequestParams rp = new RequestParams("data", data);
		StringEntity entity = new StringEntity(rp.toString(), "UTF-8");
		entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
		entity.setContentEncoding("UTF-8");
		YixinClient.post("/appattr/addRecords.do", entity, handler);
	}

	/**
	 * Posts an empty RequestParams while the real arguments travel in the URL. start 0 and
	 * pageSize 20 produce data=%7bstart:0,pageSize:20%7d.
	 */
	public void downloadFileList(AsyncHttpResponseHandler handler, int start,
			int pageSize) {
		String data = "%7bstart:" + start + ",pageSize:" + pageSize + "%7d";
		RequestParams rp = new RequestParams();
		YixinClient.post("/Gateway/a?service=file&method=GetUserFileList&data="
				+ data, rp, handler);
	}

	public void uploadLog(AsyncHttpResponseHandler handler, JSActionLogModel jslog) {
		Gson gson = new Gson();
		String data = gson.toJson(jslog, jslog.getClass());
		YixinClient.get("/Gateway/a?service=backend&method=Logging&data=" + data,
				null, handler);
	}

	/**
	 * No parameters are added; the caller's address and binary handler go straight to
	 * YixinClient.getBinary.
	 */
	public void downloadFile(BinaryHttpResponseHandler handler, String addr) {
		YixinClient.getBinary(addr, handler);
	}

	/**
	 * Multipart upload. The file part is named after the title argument itself, and title, type,
	 * discription and dirName go as plain text fields. RequestParams.put with a File throws
	 * FileNotFoundException when the file does not exist, which is why the method declares it.
	 */
	public void uploadFile(AsyncHttpResponseHandler handler, File file,
			String title, String type, String discription, String dirName)
			throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put(title, file);
		params.put("title", title);
		params.put("type", type);
		params.put("discription", discription);
		params.put("dirName", dirName);
		YixinClient.post("/file/FileUploadForMobile.do", params, handler);
	}

	/**
	 * Like the other uploadFile, but without dirName and with the caller's ProgressListener
	 * attached through setProgressListener before posting.
	 */
	public void uploadFile(AsyncHttpResponseHandler handler, File file,
			String title, String type, String discription,
			ProgressListener progressListener) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put(title, file);
		params.put("title", title);
		params.put("type", type);
		params.put("discription", discription);
		params.setProgressListener(progressListener);
		YixinClient.post("/file/FileUploadForMobile.do", params, handler);
	}

	/**
	 * Paging values stay ints, so Gson writes them as JSON numbers, for example
	 * {"clinicId":7,"start":0,"pageSize":20}.
	 */
	public void downloadClinicVipUserList(AsyncHttpResponseHandler handler, int clinicId,
			int start, int pageSize) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("start", start);
		map.put("pageSize", pageSize);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/getClinicVipUserList.do", rp, handler);
	}

	/**
	 * data is the literal text {} rather than a serialized map; the result matches what Gson gives
	 * for an empty HashMap.
	 */
	public void downloadDoctor(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("data", "{}");
		YixinClient.get("/Gateway/a?service=clinic&method=queryClinicInfo", rp, handler);
    }

	/**
	 * The three ints are converted with String.valueOf before serialization, so clinicId 7 is
	 * written as "7", unlike downloadPublicFeed, which writes 7. The boolean argument is sent
	 * under doctorRole and uuid under UUID.
	 */
	public void downloadPrivateFeed(AsyncHttpResponseHandler handler, int clinicId,
			int start, int limit, boolean discription, String uuid) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", String.valueOf(clinicId));
		map.put("start", String.valueOf(start));
		map.put("limit", String.valueOf(limit));
		map.put("UUID", uuid);
		map.put("doctorRole", discription);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/queryDiagnoseFeed.do", rp, handler);
	}

	/**
	 * Numbers go in as ints here, so the gateway receives JSON numbers, for example
	 * {"clinicId":7,"start":0,"limit":10}.
	 */
	public void downloadPublicFeed(AsyncHttpResponseHandler handler, int clinicId,
			int start, int limit) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("start", start);
		map.put("limit", limit);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=clinic&method=queryFeed", rp, handler);
	}

	/**
	 * All fields travel in one JSON object sent with get, and isAnonce is written as a JSON
	 * boolean under anonymous.
	 */
	public void uploadPublicFeed(AsyncHttpResponseHandler handler, String content,
			String feedId, String clinicType, int clinicId, boolean isAnonce) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("title", feedId);
		map.put("privacy", clinicType);
		map.put("clinicId", clinicId);
		map.put("anonymous", isAnonce);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=clinic&method=addFeed", rp, handler);
	}

	/**
	 * clinicId is a String here, so it is written quoted, unlike the int clinicId in the feed
	 * download methods.
	 */
	public void uploadPrivateFeed(AsyncHttpResponseHandler handler, String clinicId,
			String content, boolean discription, String uuid) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("content", content);
		map.put("doctorRole", discription);
		map.put("UUID", uuid);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/publishDiagnoseFeed.do", rp, handler);
	}

	/**
	 * The comment is sent as a nested object. entityData holds content and the entity and owner
	 * ids, with entityType fixed to clinic, and the outer commentType is chosen by the boolean.
	 */
	public void uploadComment(AsyncHttpResponseHandler handler, String message,
			String contentId, String receiver, boolean clinic) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commentType", clinic ? "diagnoseComment" : "clinicComment");
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("content", message);
		map1.put("entityType", "clinic");
		map1.put("entityId", contentId);
		map1.put("entityOwnerId", receiver);
		map.put("entityData", map1);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=entity&method=comment", rp, handler);

	}

	public void updateUserinfo(AsyncHttpResponseHandler handler, String displayName,
			String nickName, String email) {
		RequestParams rp = new RequestParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("nickName", displayName);
		map.put("realName", nickName);
		map.put("email", email);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=user&method=updateuserguideinfo", rp,
				handler);
	}

	/**
	 * clinicId is an int and the message goes under announcement; downloadClinicAnnouncement reads
	 * from the matching get endpoint with the same clinicId shape.
	 */
	public void addClinicAnnouncement(AsyncHttpResponseHandler handler, int clinicId,
			String message) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("announcement", message);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/addClinicAnnouncement.do", rp, handler);
	}

	/**
	 * Sends only the int clinicId as {"clinicId":n}.
	 */
	public void downloadClinicAnnouncement(AsyncHttpResponseHandler handler,
			int clinicId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/getClinicAnnouncement.do", rp, handler);
	}

	/**
	 * The message and the user's UUID are bundled with the int clinicId; getFollowUpMessage reads
	 * entries back from the companion endpoint.
	 */
	public void setFollowUpMessage(AsyncHttpResponseHandler handler, int clinicId,
			String message, String uuid) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("message", message);
		map.put("UUID", uuid);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/setFollowUpMassage.do", rp, handler);
	}

	/**
	 * The start argument is sent under the key offset, not start, together with limit and UUID for
	 * paging.
	 */
	public void getFollowUpMessage(AsyncHttpResponseHandler handler, int clinicId,
			int strart, int limit, String uuid) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("offset", strart);
		map.put("limit", limit);
		map.put("UUID", uuid);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/getFollowUpMassage.do", rp, handler);
	}

	/**
	 * The note is sent under the capitalized key Remark, and clinicId is a String here.
	 */
	public void commitRemark(AsyncHttpResponseHandler handler, String clinicId,
			String uuid, String note) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("UUID", uuid);
		map.put("Remark", note);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinic/commitRemark.do", rp, handler);
	}

	/**
	 * The uuid argument is sent under the key userId.
	 */
	public void getClinicUserDetail(AsyncHttpResponseHandler handler, String uuid) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", uuid);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/getClinicUserDetail.do", rp, handler);
	}

	/**
	 * The certificate number is sent under ceNum as the only field of data.
	 */
	public void checkCeNum(AsyncHttpResponseHandler handler, String certificateNo) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ceNum", certificateNo);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/doctorApply/checkCeNum.do", rp, handler);
	}

	public void doctorApplySubmit(AsyncHttpResponseHandler handler, String cityName,
			String cityCode, String hospitalName, String hospitalId,
			String firstLevelCatalog, String secondLevelCatalog,
			String certificateNo, String certificateName, String skillInfo) {
		// Unlike most calls, the application fields go as separate plain request parameters rather
		// than one JSON data value.
		RequestParams rp = new RequestParams();
		rp.put("regionName", cityName);
		rp.put("cityCode", cityCode);
		rp.put("hospitalName", hospitalName);
		rp.put("hospitalId", hospitalId);
		rp.put("firstLevelcatalog", firstLevelCatalog);
		rp.put("secondLevelcatalog", secondLevelCatalog);
		rp.put("doctorName", certificateNo);
		rp.put("certificateNo", certificateName);
		rp.put("skillInfo", skillInfo);
		YixinClient.get("/doctorApply/applySubmitForMobile.do", rp, handler);
	}

	/**
	 * phoneNum and smsType form the whole payload; smsType is passed through unchanged, so its
	 * accepted values are fixed by the caller and the gateway.
	 */
	public void sendSmsCode(AsyncHttpResponseHandler handler, String phoneNum,
			String smsType) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phoneNum", phoneNum);
		map.put("smsType", smsType);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=sms&method=sendsms", rp, handler);
	}

	/**
	 * The random key and phone number travel with the password in one JSON data value, under
	 * randomKey and mobileNum.
	 */
	public void phoneRegister(AsyncHttpResponseHandler handler, String RandomkeyStr,
			String phoneNum, String pwd) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("randomKey", RandomkeyStr);
		map.put("mobileNum", phoneNum);
		map.put("password", pwd);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=user&method=adduserbymobile", rp,
				handler);
	}

	/**
	 * Pairs the int clinicId with the user's UUID to list files for that clinic and user.
	 */
	public void getClinicPermissionFileList(AsyncHttpResponseHandler handler,
			int clinicId, String userUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		map.put("UUID", userUUID);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/getClinicPermissionFileList.do", rp, handler);
	}

	/**
	 * start and pageSize stay ints and are sent as JSON numbers in data.
	 */
	public void downloadDoctorList(AsyncHttpResponseHandler handler, int start,
			int pageSize) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("pageSize", pageSize);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get(
				"/pagelet/partial/ajax/doctor-wrap/getMyDoctorListList.do", rp,
				handler);
	}

	/**
	 * Sends startId as a plain start parameter with no JSON wrapper.
	 */
	public void downloadLatestList(AsyncHttpResponseHandler handler, String startId) {
		RequestParams rp = new RequestParams();
		rp.put("start", startId);
		YixinClient.get("/feed/query.do", rp, handler);
	}

	/**
	 * groupId appears twice, once as a path segment of the .htm URL and once as a parameter.
	 * startId is sent as lastFeedCount.
	 */
	public void downloadGroupLatestList(AsyncHttpResponseHandler handler,
			String startId, String groupId) {
		RequestParams rp = new RequestParams();
		rp.put("lastFeedCount", startId);
		rp.put("groupId", groupId);
		YixinClient
				.get("/app/group/detail/" + groupId + ".htm", rp, handler);
	}

	/**
	 * String.valueOf on a String only changes null, which becomes the text "null", so a missing
	 * startId is sent as that word rather than omitted. publicId goes both in the path and as
	 * pageinstId.
	 */
	public void downloadPublicLatestList(AsyncHttpResponseHandler handler,
			String startId, String publicId) {
		RequestParams rp = new RequestParams();
		rp.put("lastFeedCount", String.valueOf(startId));
		rp.put("pageinstId", publicId);
		YixinClient
				.get("/app/page/detail/" + publicId + ".htm", rp, handler);
	}

	/**
	 * Gson turns the empty HashMap into {}, so data is always the empty object.
	 */
	public void downloadAllActiveDepartment(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/searchDoctor/queryAllActiveDepartment.do", rp, handler);
	}


	/**
	 * start is sent under offset, and all three values stay strings, so Gson writes them quoted.
	 */
	public void searchDoctorByName(AsyncHttpResponseHandler handler,
			String keyWord, String start, String pageSize) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", keyWord);
		map.put("offset", start);
		map.put("pageSize", pageSize);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/mydoctor/searchdoctor.do", rp, handler);
	}

	/**
	 * Wraps paging inside the nested entityData object alongside the entity ids, with queryType
	 * fixed to commentPagingQuery. start and limit are strings here.
	 */
	public void downloadLatestFeedCommentAction(AsyncHttpResponseHandler handler,
			String entityType, String entityName, String entityId,
			String entityOwnerId, String start, String limit) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queryType", "commentPagingQuery");
		Map<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("entityType", entityType);
		entityMap.put("entityName", entityName);
		entityMap.put("entityId", entityId);
		entityMap.put("entityOwnerId", entityOwnerId);
		entityMap.put("start", start);
		entityMap.put("limit", limit);
		map.put("entityData", entityMap);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=entity&method=query", rp, handler);
	}

	/**
	 * Only the identifying fields go inside data; start and limit are separate plain parameters,
	 * unlike downloadLatestFeedCommentAction, which nests them.
	 */
	public void downloadLatestFeedGeneralComment(AsyncHttpResponseHandler handler, String entityName, String feedId,
			String entityId, String start, String limit) {
        RequestParams rp = new RequestParams();
        Map<String, String> mapData = new HashMap<>();
		mapData.put("entityName", entityName);
		mapData.put("feedId", feedId);
		mapData.put("entityId", entityId);
		String strJson = new Gson().toJson(mapData);
        rp.put("data", strJson);
        rp.put("start", start);
        rp.put("limit", limit);
		YixinClient.get("/component/feed/comment/query.do", rp, handler);
	}

	/**
	 * Uses the nested entityData shape with likeType fixed to feedLike, sent to the gateway's
	 * entity like method.
	 */
	public void uploadLikeOld(AsyncHttpResponseHandler handler, String entityType, String entityId,
						   String entityOwnerId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("likeType", "feedLike");
		Map<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("entityType", entityType);
		entityMap.put("entityId", entityId);
		entityMap.put("entityOwnerId", entityOwnerId);
		map.put("entityData", entityMap);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=entity&method=like", rp, handler);
	}

	/**
	 * Builds the same three-key data object as uploadLikeFeed; only the endpoint path differs
	 * (comment/like versus feed/like).
	 */
	public void uploadLikeComment(AsyncHttpResponseHandler handler, String entityName, String feedId,
			String likeType) {
        RequestParams rp = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("entityName", entityName);
        map.put("feedId", feedId);
        map.put("entityId", likeType);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/component/feed/comment/like.do", rp, handler);
	}

	/**
	 * Same payload as uploadLikeComment, sent to the feed like endpoint.
	 */
	public void uploadLikeFeed(AsyncHttpResponseHandler handler, String entitName, String feedId,
			String likeType) {
        RequestParams rp = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("entityName", entitName);
        map.put("feedId", feedId);
        map.put("entityId", likeType);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/component/feed/like.do", rp, handler);
	}

    public void uploadForward(AsyncHttpResponseHandler handler, String entityType, String entityName,
                              String entityId, String entityOwnerId, String shareFeedId,
                              String content) {
		RequestParams rp = new RequestParams();
        Map<String, Object> map = new HashMap<>();

        map.put("entityId", entityOwnerId);
		map.put("entityOwnerId", entityOwnerId);
        map.put("entityName", entityName);
        map.put("feedId", entityId);
		map.put("shareFeedId", entityId);
		map.put("entityType", entityType);
        map.put("content", shareFeedId);
        map.put("privacy", content);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
        YixinClient.get("/Gateway/a?service=feed&method=share", rp, handler);
	}

	/**
	 * The comment text is a separate plain parameter, while the identifying fields are serialized
	 * into data.
	 */
	public void uploadCommentNew(AsyncHttpResponseHandler handler, String entityId, String entityName,
							  String feedId, String ownerId, String comment) {
		RequestParams rp = new RequestParams();
		Map<String, String> map = new HashMap<>();
        map.put("entityId", ownerId);
		map.put("entityOwnerId", ownerId);
        map.put("entityName", entityName);
        map.put("feedId", feedId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
        rp.put("comment", comment);
		YixinClient.get("/component/feed/comment/add.do", rp, handler);
	}

	/**
	 * Unlike uploadComment, the caller supplies commentType directly, and entityName is included
	 * in entityData. Both reach the same gateway comment method.
	 */
	public void uploadCommentOld(AsyncHttpResponseHandler handler, String commentType,
			String entityType, String entityName, String content,
			String entityId, String entityOwner) {
        RequestParams rp = new RequestParams();
        Map<String, Object> map = new HashMap<>();
        Map<String, String> entityMap = new HashMap<>();
        map.put("commentType", commentType);
        entityMap.put("entityType", entityType);
        entityMap.put("entityName", entityName);
        entityMap.put("entityId", entityId);
        entityMap.put("entityOwnerId", entityOwner);
        entityMap.put("content", content);
        map.put("entityData", entityMap);
        String strData = new Gson().toJson(map);
		rp.put("data", strData);
        YixinClient.get("/Gateway/a?service=entity&method=comment", rp, handler);
	}

	/**
	 * The caller supplies title and privacy, which pass through to the feed add method unchanged.
	 */
	public void addFeedInLatest(AsyncHttpResponseHandler handler, String content,
			String title, String privacy) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("title", title);
		map.put("privacy", privacy);
		String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/Gateway/a?service=feed&method=add", rp, handler);
	}

	/**
	 * The title is fixed to "update status", and groupId routes the feed to the group service.
	 */
	public void groupAddFeedInLatest(AsyncHttpResponseHandler handler, String content,
			String groupId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		map.put("title", "update status");
		map.put("groupId", groupId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=group&method=addfeed", rp, handler);
	}
	
	/**
	 * The counter endpoints in this and the next two methods send an empty RequestParams; only the
	 * path differs.
	 */
	public void downloadDoctorAmount(final AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/count/doctor.do", rp, handler);
	}

	public void downloadFeedAmount(final AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/feed/count.do", rp, handler);
	}

	public void downloadHealthLogAmount(final AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/healthlog/count.do", rp, handler);
	}

	/**
	 * clinicId is a String here and is the sole field of data; getUserLikeClinicState and
	 * quitClinic send the same shape.
	 */
	public void requestJoinClinic(AsyncHttpResponseHandler handler, String clinicId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/requestJoinToClinic.do", rp, handler);
	}

	/**
	 * Same {"clinicId": ...} payload as requestJoinClinic, sent to the state query endpoint.
	 */
	public void getUserLikeClinicState(AsyncHttpResponseHandler handler, String clinicId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/userClinic/getUserLikeClinicState.do", rp, handler);
	}

	/**
	 * Same {"clinicId": ...} payload as requestJoinClinic, sent to the quit endpoint.
	 */
	public void quitClinic(AsyncHttpResponseHandler handler, String clinicId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clinicId", clinicId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/quitClinic.do", rp, handler);
	}

	/**
	 * Multipart upload with the file under the part name "file". The album metadata travels as
	 * URL-encoded JSON in the query string of the gateway upload path, not as a form field.
	 */
	public void uploadPicture(AsyncHttpResponseHandler handler, File file,
							  String albumId, int productInstId, ProgressListener listener)
			throws FileNotFoundException, UnsupportedEncodingException {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("albumId", albumId);
        // -1 or any lower value means no product instance. 0 and above are sent as a string, for
        // example 5 becomes "5", so 0 is still included.
        if(productInstId > -1 ) {
			map.put("productInstId", String.valueOf(productInstId));
        }
		String strData = new Gson().toJson(map);
		rp.put("file", file);
		rp.setProgressListener(listener);
        // URLEncoder turns the JSON's braces, quotes and colons into percent escapes so the whole
        // object fits in one data query value.
        YixinClient.post("/Gateway/u?data=" + URLEncoder.encode(strData, "UTF-8"), rp, handler);
	}

	/**
	 * Same transport as uploadPicture, but the metadata always marks a group gallery with groupId
	 * as entityId, and there is no product instance field.
	 */
	public void uploadGroupPicture(AsyncHttpResponseHandler handler, File file,
								   String albumId, String groupId, ProgressListener listener)
			throws FileNotFoundException, UnsupportedEncodingException {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("entityType", "groupGallery");
		map.put("entityId", groupId);
		map.put("albumId", albumId);
		String strData = new Gson().toJson(map);
		rp.put("file", file);
		rp.setProgressListener(listener);
        YixinClient.post("/Gateway/u?data=" + URLEncoder.encode(strData, "UTF-8"), rp, handler);
	}



	/**
	 * Sends {} as data; getFriendsList calls the same gateway method with a userId.
	 */
	public void getFriendList(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=user&method=getfriendlist", rp,
				handler);
	}

	/**
	 * Builds a partial update: each string is added only when non-null, and sex only when not -1.
	 * Calling with all nulls and -1 sends {}.
	 */
	public void updateUserGeneral(AsyncHttpResponseHandler handler, String nickName,
			String realName, String birthday, String email, int sex) {
			RequestParams rp = new RequestParams();
			Map<String, Object>map = new HashMap<String,Object>();
			if (nickName != null)
				map.put("nickName", nickName);
			if (realName != null)
				map.put("realName", realName);
			if (birthday != null)
				map.put("birthday", birthday);
			if (email != null)
				map.put("email", email);
			// The cast keeps small codes such as 0, 1 or 2 unchanged, and Gson writes the Byte as
			// a plain JSON number.
			if (sex != -1)
				map.put("sex", (byte) sex);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient
				.get("/Gateway/a?service=user&method=updateusergeneral", rp,
						handler);

	}

	/**
	 * clinicId is a plain parameter, not JSON.
	 */
	public void getServiceForClinic(AsyncHttpResponseHandler handler,
			String clinicId) {
		RequestParams rp = new RequestParams();
		rp.put("clinicId", clinicId);
		YixinClient.get(
				"/pagelet/partial/ajax/clinicProductList/getClinicProductForList.do",
				rp, handler);
	}

	/**
	 * patientId is sent under the key userId.
	 */
	public void queryServiceList(AsyncHttpResponseHandler handler, String patientId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", patientId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinic/queryNewServiceList.do", rp, handler);
	}

	/**
	 * The department id becomes a path segment, for example "12" gives
	 * /clinic/queryDoctorsListByDep/12.do.
	 */
	public void queryDoctorsListbyDepartment(AsyncHttpResponseHandler handler,
			String departmentId) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/clinic/queryDoctorsListByDep/" + departmentId + ".do",
				rp, handler);
	}

	public void queryPositionList(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/clinic/queryCityList.do", rp, handler);
	}

	/**
	 * positionId is placed in the path the same way as departmentId in
	 * queryDoctorsListbyDepartment.
	 */
	public void queryDepartmentList(AsyncHttpResponseHandler handler, String positionId) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/clinic/queryDepartmentList/" + positionId + ".do",
				rp, handler);
	}

	/**
	 * Both ids go in the path, and pageNumber is sent as a plain start parameter converted to
	 * text. Position "3", department "12" and page 2 give
	 * /clinic/queryDoctorsList/3/12.do?start=2.
	 */
	public void queryDoctorsList(AsyncHttpResponseHandler handler, String positionId,
			String departmentId, int pageNumber) {
		RequestParams rp = new RequestParams();
		rp.put("start", String.valueOf(pageNumber));
		YixinClient.get("/clinic/queryDoctorsList/" + positionId + "/"
				+ departmentId + ".do", rp, handler);
	}

	/**
	 * Same service and method as getFriendList, written in the other query order, but data carries
	 * the userId.
	 */
	public void getFriendsList(AsyncHttpResponseHandler handler, String currentUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", currentUserUUID);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?method=getfriendlist&service=user", rp,
				handler);
	}

	/**
	 * groupId is the only field sent to the group service's member list method.
	 */
	public void getGroupMemberList(AsyncHttpResponseHandler handler, String groupId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupId", groupId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=group&method=getmemberlist", rp,
				handler);
	}

	/**
	 * keyWord is sent as inputString and pageSize as limit, with start kept as an int.
	 */
	public void searchFriendsList(AsyncHttpResponseHandler handler, String keyWord,
			int start, int pageSize) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inputString", keyWord);
		map.put("start", start);
		map.put("limit", pageSize);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?method=queryusersbydisplayname&service=user",
				rp, handler);
	}

	/**
	 * The entity type is fixed to userGallery, and no caller-supplied entity id is sent.
	 */
	public void getAlbumList(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getalbumlist", rp,
				handler);
	}

	/**
	 * Same gateway method as getAlbumList, with the type switched to groupGallery and the caller's
	 * entityId.
	 */
	public void getGroupAlbumList(AsyncHttpResponseHandler handler, String entityId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType",  "groupGallery");
		map.put("entityId", entityId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getalbumlist", rp, handler);
	}

	/**
	 * The entity is nested under entityInfo inside data, while start 0 and limit 10 are fixed
	 * plain parameters. The data value is {"entityInfo":{"entityName":"page","entityId":...}}.
	 */
	public void getPublicPageAlbumList(AsyncHttpResponseHandler handler,
									   String entityId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		Map<String, Map<String, Object>> map2 = new HashMap<>();
		map.put("entityName",  "page");
		map.put("entityId", entityId);
		map2.put("entityInfo", map);
		rp.put("start", "0");
		rp.put("limit", "10");
		rp.put("data", new Gson().toJson(map2));
		YixinClient.get("/component/album/query.do", rp, handler);
	}

	/**
	 * The target UUID is sent twice, as entityId and as targetUserUUID.
	 */
	public void getUserAlbumList(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", targetUserUUID);
		map.put("targetUserUUID", targetUserUUID);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getalbumlist", rp,
				handler);
	}

	/**
	 * Uses the fixed userGallery type with the caller's album to fetch that album's detail.
	 */
	public void getPhotoList(AsyncHttpResponseHandler handler, String albumId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		map.put("albumId", albumId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getalbumdetail", rp,
				handler);
	}

	/**
	 * Group variant of getPhotoList. It also fixes imgSizeType to medium and sends start 0 and
	 * limit 0 as numbers.
	 */
	public void getGroupPhotoList(AsyncHttpResponseHandler handler, String albumId,
								  String entityId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("entityType",  "groupGallery");
		map.put("entityId", entityId);
		map.put("albumId", albumId);
		map.put("imgSizeType", "medium");
		map.put("start", 0);
		map.put("limit", 0);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getalbumdetail", rp, handler);
	}

	/**
	 * Unlike getPublicPageAlbumList, albumId, start and limit sit inside data beside entityInfo.
	 * start "0" and limit "100" are strings, so Gson quotes them.
	 */
	public void getPublicPhotoList(AsyncHttpResponseHandler handler, String albumId,
								   String entity) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		Map<String, Object> map2 = new HashMap<>();
		map.put("entityName",  "page");
		map.put("entityId", entity);
		map2.put("entityInfo", map);
		map2.put("albumId", albumId);
		map2.put("start", "0");
		map2.put("limit", "100");
		rp.put("data", new Gson().toJson(map2));
		YixinClient.get("/component/album/photo/query.do", rp, handler);
	}

	/**
	 * currentId is sent as imageId, within the user gallery and the given album.
	 */
	public void getPhotoDetail(AsyncHttpResponseHandler handler, String albumId,
			String currentId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		map.put("albumId", albumId);
		map.put("imageId", currentId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=getphotodetail", rp,
				handler);
	}

	/**
	 * Only albumId varies; the type is fixed to userGallery.
	 */
	public void deleteAlbum(AsyncHttpResponseHandler handler, String albumId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		map.put("albumId", albumId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=delalbum", rp, handler);
	}

	/**
	 * currentId is sent as photoId, alongside albumId and the fixed userGallery type.
	 */
	public void deletePhoto(AsyncHttpResponseHandler handler, String albumId,
			String currentId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		map.put("albumId", albumId);
		map.put("photoId", currentId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=delphoto", rp, handler);
	}

	/**
	 * albumDescription is sent under albumDesc; accessType is passed through unchanged.
	 */
	public void addAlbum(AsyncHttpResponseHandler handler, String albumName,
			String albumDescription, String accessType) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("entityType", "userGallery");
		map.put("entityId", "");
		map.put("albumName", albumName);
		map.put("albumDesc", albumDescription);
		map.put("accessType", accessType);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=gallery&method=addalbum", rp, handler);
	}

	/**
	 * Builds a nested payload: questions and nodes are lists serialized as JSON arrays, and
	 * caseMode, caseContent and addReg are grouped under detailMap.
	 */
	public void saveClinicCase(AsyncHttpResponseHandler handler,
			List<Map<String, String>> questions, String sid,
			String caseId, String caseMode, String caseContent,
			boolean addReg, List<String> nodes) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("questions", questions);
		map.put("sid", sid);
		map.put("caseId", caseId);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("caseMode", caseMode);
		map1.put("caseContent", caseContent);
		map1.put("addReg", addReg);
		map.put("detailMap", map1);

		map.put("nodes", nodes);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinicCase/save.do", rp, handler);
	}

	/**
	 * A lighter call to the same save endpoint: no questions or detailMap. clinicCaseType is sent
	 * as caseId, ckoice as nodes and messageNum as sid.
	 */
	public void saveClinicCaseFile(AsyncHttpResponseHandler handler,
			String messageNum, String clinicCaseType, List<String> ckoice) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caseId", clinicCaseType);
		map.put("nodes", ckoice);
		map.put("sid", messageNum);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinicCase/save.do", rp, handler);
	}

	/**
	 * Both values are placed into the path by String.format, so "a" and "b" give
	 * /clinicCase/a/confirmClinic/b.do. A null argument would appear as the text "null".
	 */
	public void bindDoctor(AsyncHttpResponseHandler handler, String messages,
			String clinicCaseType) {
		RequestParams rp = new RequestParams();
		String url = String
				.format("/clinicCase/%s/confirmClinic/%s.do", messages, clinicCaseType);
		YixinClient.get(url, rp, handler);
	}

	public void getYuMoney(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		YixinClient.get("/ma/api/getAccount.do", rp, handler);
	}

	public void beginPayment(AsyncHttpResponseHandler handler, String clinicId,
			String productInstId) {
		RequestParams rp = new RequestParams();
		rp.put("caseId",  clinicId);
		rp.put("clinicId", productInstId);
		YixinClient.get(
				"/pagelet/partial/ajax/casePayment/beginPayment.do", rp,
				handler);
	}
	/**
	 * The payurl argument is sent unchanged as the data parameter, with no JSON wrapping.
	 */
	public void doPayment(AsyncHttpResponseHandler handler, String payurl) {
		RequestParams rp = new RequestParams();
		rp.put("data",  payurl);
		YixinClient.get(
				"/pagelet/partial/ajax/casePaymentEnd/doPayment.do", rp,
				handler);
	}

	/**
	 * Both ids become path segments through %s, as in bindDoctor.
	 */
	public void doPaymentTrace(AsyncHttpResponseHandler handler, String clinicId,
			String productInstId) {
		RequestParams rp = new RequestParams();
		String url = String
				.format("/traceService/order/%s/%s.do", clinicId, productInstId);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * Same two-segment path building as doPaymentTrace, aimed at startService.
	 */
	public void startServiceTrace(AsyncHttpResponseHandler handler, String clinicId,
			String productInstId) {
		RequestParams rp = new RequestParams();
		String url = String
				.format("/traceService/startService/%s/%s.do", clinicId, productInstId);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * The folder names are serialized as the JSON array fileNameList, and clinicId is appended
	 * into the path.
	 */
	public void chooseTraceFile(AsyncHttpResponseHandler handler,String clinicId, ArrayList<String> showChoiceFoldersCopy) {
		RequestParams params = new RequestParams();
		HashMap<String, Object> map = new HashMap<>();
		map.put("fileNameList", showChoiceFoldersCopy);
		params.put("data", new Gson().toJson(map));
		StringBuilder url = new StringBuilder();
		url.append("/traceService/chooseTraceFile/").append(clinicId).append(".do");
		YixinClient.get(url.toString(), params, handler);
	}
	/**
	 * Same two-segment path building as the other trace calls, aimed at endService.
	 */
	public void endServiceTrace(AsyncHttpResponseHandler handler, String producerId,
			String productInstId) {
		RequestParams rp = new RequestParams();
		String url = String
				.format("/traceService/endService/%s/%s.do", producerId, productInstId);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * The target user appears only in the path; no parameters are sent.
	 */
	public void getFriendStatus(AsyncHttpResponseHandler handler,
			String targetUserUUID) {
		RequestParams rp = new RequestParams();
		String url = String.format("/ma/api/getFriendStatus/%s.do", targetUserUUID);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * The doctor id becomes the only path variable.
	 */
	public void queryDoctorResume(AsyncHttpResponseHandler handler, String docId) {
		RequestParams rp = new RequestParams();
		String url = String.format("/clinic/queryDoctorResume/%s.do", docId);
		YixinClient.get(url, rp, handler);
	}

	public void getCaseDetail(AsyncHttpResponseHandler handler, String patientUUID,
			String caseId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caseId", patientUUID);
		map.put("isDoctor", caseId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinic/clinicCase/caseDetail.do", rp, handler);
	}


	/**
	 * start and limit stay ints in data; the clinicId argument is sent under prodInstId.
	 */
	public void getTraceChat(AsyncHttpResponseHandler handler, int start, int limit,
			String clinicId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("start", start);
		map.put("limit", limit);
		map.put("prodInstId", clinicId);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinic/clinicTrace/traceChat.do", rp, handler);
	}

	/**
	 * Only content goes into the JSON data. entityName is fixed to traceService, and traceFeedId
	 * is sent as a plain entityId parameter.
	 */
	public void uploadTraceChat(AsyncHttpResponseHandler handler, String message,
			String traceFeedId) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", message);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		rp.put("entityName", "traceService");
		rp.put("entityId", traceFeedId);
		YixinClient.get("/traceService/feed/add.do", rp, handler);
	}

	/**
	 * Gson serializes each AddonQuestion from its fields, producing a questions array next to
	 * caseId.
	 */
	public void continueConsult(AsyncHttpResponseHandler handler, String caseId,
			List<ConsultContinueActivity.AddonQuestion> list) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("caseId", caseId);
		map.put("questions", list);

		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/clinicCase/continueConsult.do", rp, handler);
	}

	/**
	 * String.format with %s writes a null UUID as "null", giving /ma/api/getFriendCount/null.do.
	 */
	public void getFriendCount(AsyncHttpResponseHandler handler, String currentUserUUID) {
		RequestParams rp = new RequestParams();
		String url = String.format("/ma/api/getFriendCount/%s.do", currentUserUUID);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * Same path construction as getFriendCount, aimed at getFeedCount.
	 */
	public void getFeedCount(AsyncHttpResponseHandler handler, String currentUserUUID) {
		RequestParams rp = new RequestParams();
		String url = String.format("/ma/api/getFeedCount/%s.do", currentUserUUID);
		YixinClient.get(url, rp, handler);
	}

	/**
	 * decision is sent as action beside friendRequestId, and its accepted values come from the
	 * caller.
	 */
	public void friendRequest(AsyncHttpResponseHandler handler, String id,
			String decision) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("friendRequestId", id);
		map.put("action", decision);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get(
				"/Gateway/a?service=user&method=handleFriendRequest", rp, handler);
	}

	/**
	 * Sends {} as data.
	 */
	public void getFriendRequestList(AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?method=getFriendRequestList&service=user",
				rp, handler);
	}

	/**
	 * noticationId is the paging anchor, sent as beginItemId, and notificationType is sent as
	 * typeId.
	 */
	public void getNotificationItems(AsyncHttpResponseHandler handler, String
			noticationId, int currentPageSize, String notificationType) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("beginItemId", noticationId);
		map.put("pageSize", currentPageSize);
		map.put("typeId", notificationType);

		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=notification&method=getNotificationItems",
				rp, handler);
	}

	/**
	 * Plain parameters only. pageSize is converted to text and notificationId is sent as
	 * beginItemId.
	 */
	public void getNotificationAll(AsyncHttpResponseHandler handler, String
			notificationId, int pageSize) {
		RequestParams rp = new RequestParams();
		rp.put("pageSize", String.valueOf(pageSize));
		rp.put("beginItemId",notificationId);
		YixinClient.get("/app/notification/getList.htm", rp, handler);
	}

	/**
	 * currentUserUUID is sent as receiver and pageSize as limit, with start and limit as ints.
	 */
	public void getMessageList(AsyncHttpResponseHandler handler,	String currentUserUUID,
											 int start, int pageSize) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("receiver", currentUserUUID);
		map.put("start", start);
		map.put("limit", pageSize);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=message&method=pagingQuery", rp,
				handler);
	}

	public void addMailMessage(AsyncHttpResponseHandler handler, String mailDetail,
							   String targetUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("receiver", mailDetail);
		map.put("content", targetUserUUID);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?service=message&method=add", rp, handler);
	}

	/**
	 * The user is identified by userId in data.
	 */
	public void cleanLatestMessageNumberList(AsyncHttpResponseHandler handler,
											 String currentUserUUID) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", currentUserUUID);
		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient
				.get("/message/clearUnread.do", rp, handler);
	}

    /**
     * currentUserUUID is sent under the short key uid.
     */
    public void getProfileFeed(AsyncHttpResponseHandler handler, String currentUserUUID,
							   int start, int limit) {
		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", currentUserUUID);
		map.put("start", start);
		map.put("limit", limit);

		String strData = new Gson().toJson(map);
		rp.put("data", strData);
		YixinClient.get("/Gateway/a?method=getProfileFeed&service=feed", rp, handler);
    }

    /**
     * No parameters are sent.
     */
    public void getChatRooms(AsyncHttpResponseHandler handler) {
        RequestParams rp = new RequestParams();
        YixinClient.get("/ma/api/chat/getRooms.do", rp, handler);
    }

    /**
     * All four values are plain parameters, and the two ints are converted with String.valueOf.
     */
    public void getChatMessages(AsyncHttpResponseHandler handler, String channelId,
								String startColumn, int pageNum, int pageCount) {
        RequestParams rp = new RequestParams();
        rp.put("channelId", channelId);
        rp.put("startColumn", startColumn);
        rp.put("pageNum", String.valueOf(pageNum));
        rp.put("pageCount", String.valueOf(pageCount));
        YixinClient.get("/ma/api/chat/getMessages.do", rp, handler);
    }

    /**
     * channelId is a plain parameter, and the UUIDs go into data as the JSON array actorList, in
     * the set's iteration order.
     */
    public void removeActor(AsyncHttpResponseHandler handler, String channel,
							Set<String> uuids) {
        RequestParams rp = new RequestParams();
        rp.put("channelId", channel);
        Map<String, Object> map = new HashMap<>();
        map.put("actorList", uuids);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/ma/api/chat/removeActor.do", rp, handler);
    }

    /**
     * Same shape as removeActor (plain channelId plus actorList in data), sent to the invite
     * endpoint.
     */
    public void chatRoomInvite(AsyncHttpResponseHandler handler, String channelId,
                               Set<String> UUids) {

        RequestParams rp = new RequestParams();
        rp.put("channelId", channelId);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("actorList", UUids);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/ma/api/chat/invite.do", rp, handler);
    }

    /**
     * channelId is the only parameter.
     */
    public void updateVtime(AsyncHttpResponseHandler handler, String channelId) {
        RequestParams rp = new RequestParams();
        rp.put("channelId", channelId);
        YixinClient.get("/ma/api/chat/updateVtime.do", rp, handler);
    }

    /**
     * The new room name is sent inside data as {"name": ...}, with channelId as a plain parameter.
     */
    public void updateChatRoomName(AsyncHttpResponseHandler handler, String channelId,
								   String text) {
        RequestParams rp = new RequestParams();
        rp.put("channelId", channelId);
        Map<String, Object> map = new HashMap<>();
        map.put("name", text);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.get("/ma/api/chat/update.do", rp, handler);
    }

    /**
     * Uses post rather than get, with eventInstId sent under eventId.
     */
    public void doJoinActivity(AsyncHttpResponseHandler handler, String eventInstId) {
        RequestParams rp = new RequestParams();
        Map<String, Object> map = new HashMap<>();
        map.put("eventId", eventInstId);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
        YixinClient.post("/groupevent/join.do", rp, handler);
    }

    /**
     * Also a post; productInstId is sent as eventId and cancelMessage as content.
     */
    public void refuseJoinActivity(AsyncHttpResponseHandler handler, String productInstId,
                                   String cancelMessage) {
        RequestParams rp = new RequestParams();
        Map<String, Object> map = new HashMap<>();
        map.put("eventId", productInstId);
        map.put("content", cancelMessage);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
		YixinClient.post("/groupevent/refuse.do", rp, handler);

    }

    /**
     * querystr is sent as searchTag inside data.
     */
    public void searchGroup(AsyncHttpResponseHandler handler, String querystr) {
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("searchTag", querystr);
		String strData = new Gson().toJson(map);
		params.put("data", strData);
		YixinClient.get("/mobile/group/search.htm", params, handler);
	}

	/**
	 * Plain parameters: queryStr is sent as keyword and pageSize as limit.
	 */
	public void searchPublicPage(AsyncHttpResponseHandler handler, String queryStr,
								 String start, String pageSize) {
		RequestParams params = new RequestParams();
        params.put("keyword", queryStr);
		params.put("start", start);
        params.put("limit", pageSize);
		YixinClient.get("/app/page/search.htm", params, handler);
	}

	/**
	 * queryType chooses the path, for example "hot" gives /app/question/list/hot.htm. The request
	 * is a post carrying lastCount as its only field.
	 */
	public void getQuestionList(AsyncHttpResponseHandler handler, String queryType,
								String lastQuestionCount) {
		RequestParams params = new RequestParams();
		params.put("lastCount", lastQuestionCount);
		YixinClient.post("/app/question/list/" + queryType + ".htm", params,
                handler);
	}

	/**
	 * strart is sent as lastCount, the same paging key getQuestionList uses.
	 */
	public void searchQestion(AsyncHttpResponseHandler handler, String keywords,
							  String strart) {
		RequestParams params = new RequestParams();
		params.put("keywords", keywords);
		params.put("lastCount", strart);
		YixinClient.get("/app/question/query.htm", params, handler);
	}

	/**
	 * questionId is put in the path and lasttId is sent as lastCount.
	 */
	public void getQuestionDetails(AsyncHttpResponseHandler handler,
								   String questionId, String lasttId) {
		RequestParams params = new RequestParams();
		params.put("lastCount", lasttId);
		YixinClient.get("/app/question/detail/" + questionId + ".htm", params,
				handler);
	}

	/**
	 * Uses the handler-only get overload because nothing is sent.
	 */
	public void getTagAndTopic(AsyncHttpResponseHandler handler) {
		YixinClient.get("/app/question/topic.htm", handler);
	}

	/**
	 * questionId is a plain parameter; cancelFollowQuestion sends the identical parameter to its
	 * own endpoint.
	 */
	public void followQuestion(AsyncHttpResponseHandler handler, String questionId) {
		RequestParams params = new RequestParams();
		params.put("questionId", questionId);
		YixinClient.get("/q/api/followQuestion.htm", params, handler);
	}

	public void cancelFollowQuestion(AsyncHttpResponseHandler handler, String questionId) {
		RequestParams params = new RequestParams();
		params.put("questionId", questionId);
		YixinClient.get("/q/api/cancelFollowQuestion.htm", params, handler);
	}

	/**
	 * Builds questionTopicList from strings: the text after the last colon is parsed as the
	 * topicId. "Diet:42" gives 42, and "17", which has no colon, gives 17 because lastIndexOf
	 * returns -1. Entries that fail to parse, such as "abc" or null, are dropped by the empty
	 * catch, so an input of only bad entries sends [].
	 */
	public void createQuestion(AsyncHttpResponseHandler handler, String title,
							   ArrayList<String> questionTopicList, String tagContent) {
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		List<Map<String, Integer>> topics = new ArrayList<Map<String, Integer>>();
		for (String t : questionTopicList) {
			try {
				Map<String, Integer> topic = new HashMap<String, Integer>();
				topic.put("topicId", Integer.parseInt(t.substring(t.lastIndexOf(':') + 1)));
				topics.add(topic);
			} catch (Exception e) {

			}

		}
		map.put("questionTopicList", topics);
		map.put("content", tagContent);
		String strData = new Gson().toJson(map);
		params.put("data", strData);
		YixinClient.get("/q/api/createQuestion.htm", params, handler);
	}

	/**
	 * id is sent as questionId and answerContent as content.
	 */
	public void replyQuestion(AsyncHttpResponseHandler handler, String id,
							  String answerContent) {
		RequestParams params = new RequestParams();
		Map<String, String> map = new HashMap<>();
		map.put("questionId", id);
		map.put("content", answerContent);
		String strData = new Gson().toJson(map);
		params.put("data", strData);
		YixinClient.get("/q/api/createAnswer.htm", params, handler);
	}

	public void getTitleNumbers(AsyncHttpResponseHandler handler) {
		YixinClient.get("/app/user/getTitleNumbers.htm", handler);
	}

	/**
	 * Multipart upload with the image under "file". Fixed metadata, a width and height of 300 and
	 * the profileFileName androidPortrait, is URL-encoded into the data query value.
	 */
	public void uploadHeadPortrait(AsyncHttpResponseHandler handler,
			ProgressListener listener, File file) throws FileNotFoundException,
			UnsupportedEncodingException {
		RequestParams params = new RequestParams();

		params.setProgressListener(listener);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("width", 300);
		map.put("height", 300);
		map.put("profileFileName", "androidPortrait");

		params.put("file", file);
		params.setProgressListener(listener);
		YixinClient.post(
				"/user/uploadUserIcon.do?data="
						+ URLEncoder.encode(new Gson().toJson(map), "UTF-8"), params,
				handler);
	}

	/**
	 * Asks for up to 200 entries, with pageSize sent as the string "200", and passes flag "cache".
	 */
	public void getHealthFileTop(AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageSize", String.valueOf(200));
		map.put("flag", "cache");
		String str = new Gson().toJson(map);
		params.put("data", str);
		YixinClient.get("/Gateway/a?service=file&method=GetUserFileList", params,
				handler);
	}

	/**
	 * Sends a request to a caller-chosen path. data is added only when non-null, so a null leaves
	 * the request with no parameters.
	 */
	public void getYugeUrl(AsyncHttpResponseHandler handler, String url,
			String data) {
		RequestParams rp = new RequestParams();
		if (data != null) {
			rp.put("data", data);
		}

		YixinClient.get(url, rp, handler);
	}

	/**
	 * itemId is the only field of data.
	 */
	public void deleteNotification(AsyncHttpResponseHandler handler, String itemId) {
		RequestParams params = new RequestParams();
		HashMap<String, String> map = new HashMap<>();
		map.put("itemId", itemId);
		String data = new Gson().toJson(map);
		params.put("data", data);
		YixinClient.get("/Gateway/a?service=notification&method=deleteNotification",
				params, handler);
	}

    /**
     * Uses the handler-only get overload; nothing is sent.
     */
    public void getUserFileDir(AsyncHttpResponseHandler handler) {
        YixinClient.get("/app/file/getUserFileDir.do", handler);
    }

    /**
     * Every value is kept as a String, so Gson quotes start and pageSize, for example
     * {"start":"0","pageSize":"20",...}.
     */
    public void getHealthFileList(AsyncHttpResponseHandler handler, int start,
								  int pageSize, String parentPath, String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(start));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("parentPath", parentPath);
        map.put("uuid", uuid);
        RequestParams params = new RequestParams();
        params.put("data", new Gson().toJson(map));
        YixinClient.get("/file/queryFileList.do", params, handler);
    }

	/**
	 * dirName is sent as folderName in a plain parameter.
	 */
	public void createHealthFileFolder(AsyncHttpResponseHandler handler, String dirName) {
		RequestParams params = new RequestParams();
        params.put("folderName", dirName);
        YixinClient.get("/pagelet/partial/ajax/file-wrap/createNewFolder.do", params,
                handler);
	}

	/**
	 * Adds the app's package name and version from AppUtils beside the crash text in the data
	 * payload.
	 */
	public void uploadCrashLog(AsyncHttpResponseHandler handler, String data) {

		RequestParams rp = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("app_name", AppUtils.APP_PKG_NAME);
		map.put("content", data);
        map.put("app_version", AppUtils.APP_VER_NAME);
		String strData = new Gson().toJson(map);
        rp.put("data", strData);
		YixinClient.get("/ma/api/logCrash.do", rp, handler);
	}

	/**
	 * Bundles the feedback with app name, app version and the device SDK version from DeviceUtils,
	 * plus the caller's contact type and contact details.
	 */
	public void uploadFeedback(AsyncHttpResponseHandler handler, String content,
	                           String contactType, String contactContent) {
		RequestParams rp = new RequestParams();

        Map<String, Object> map = new HashMap<>();
        map.put("feedback", content);
        map.put("app_version", AppUtils.APP_VER_NAME);
        map.put("app_name", AppUtils.APP_PKG_NAME);
        map.put("os_version", DeviceUtils.getDeviceSdkVersion());
        map.put("contact_type", contactType);
        map.put("contact_content", contactContent);
        String strData = new Gson().toJson(map);
        rp.put("data", strData);
		YixinClient.get("/ma/api/feedback.do", rp, handler);
	}

	/**
	 * content and the image list go into data, while serviceId and clinicId are separate plain
	 * parameters converted to text.
	 */
	public void commitConsult(AsyncHttpResponseHandler handler, String content,
							  List<String> img, int serviceId, int clinicId){
		RequestParams params = new RequestParams();
		Map<String, Object> map = new HashMap<>();
		map.put("content", content);
		map.put("imageList", img);
		String strData = new Gson().toJson(map);
		params.put("data", strData);

		params.put("serviceId", String.valueOf(serviceId));
		params.put("clinicId", String.valueOf(clinicId));

		YixinClient.get("/consult/create.do", params, handler);
	}

	/**
	 * productInstId becomes the path segment, so 5 gives /app/consult/getConsultDetail/5.do.
	 */
	public void getConsultDetail(AsyncHttpResponseHandler handler, int productInstId) {
		RequestParams params = new RequestParams();

		StringBuilder builder = new StringBuilder();
		builder.append("/app/consult/getConsultDetail/");
		builder.append(productInstId)
				.append(".do");
		YixinClient.get(builder.toString(), params, handler);
	}

	/**
	 * Reads the stored UUID from SharedPreferencesHelper instead of taking it as an argument. If
	 * none is stored and null comes back, StringBuilder writes "null" into the path.
	 */
	public void getFileListForConsultDetail(AsyncHttpResponseHandler handler, int productInstId) {
		RequestParams params = new RequestParams();

		StringBuilder builder = new StringBuilder();
		builder.append("/app/consult/getFileList/");
		String uuid = SharedPreferencesHelper.getInstance().getStringValue(ConfigValueTag.UUID);
		builder.append(uuid).append("/").append(productInstId)
				.append(".do");
		YixinClient.get(builder.toString(), params, handler);
	}

	/**
	 * value and productInstId become path segments, for example /consult/open/a/5.do;
	 * closeMedicalRecordDirForConsultDetail mirrors this with close.
	 */
	public void openMedicalRecordDirForConsultDetail(AsyncHttpResponseHandler handler, String
			value, int productInstId) {
		RequestParams params = new RequestParams();

		StringBuilder builder = new StringBuilder();
		builder.append("/consult/open/");
		builder.append(value).append("/").append(productInstId)
				.append(".do");
		YixinClient.get(builder.toString(), params, handler);
	}

	/**
	 * Same path shape as openMedicalRecordDirForConsultDetail, under /consult/close/.
	 */
	public void closeMedicalRecordDirForConsultDetail(AsyncHttpResponseHandler handler, String
			value, int productInstId) {
		RequestParams params = new RequestParams();

		StringBuilder builder = new StringBuilder();
		builder.append("/consult/close/");
		builder.append(value).append("/").append(productInstId)
				.append(".do");
		YixinClient.get(builder.toString(), params, handler);
	}

	/**
	 * The old and new passwords are sent as plain parameters named oldPass and newPass.
	 */
	public void changeLoginPwd(AsyncHttpResponseHandler handler, String newPwd, String oldPwd) {
		RequestParams params = new RequestParams();
		params.put("oldPass", oldPwd);
		params.put("newPass", newPwd);
		YixinClient.get("/user/changePasswordFromMobile.do", params, handler);
	}
}
