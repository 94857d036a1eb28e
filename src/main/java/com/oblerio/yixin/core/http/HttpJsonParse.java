/*
 * Turns server JSON responses into model objects with org.json's lenient opt accessors, so missing
 * scalar fields become defaults (0, "" or false) rather than errors. Both parsers return null for
 * null or empty input and for any JSONException. Otherwise they copy resultCode and resultMessage
 * into the model. The model's nested classes are inner classes, so each nested object is created
 * through a throwaway outer instance.
 */
package com.oblerio.yixin.core.http;

import com.oblerio.yixin.core.model.ConsultDetailModel;
import com.oblerio.yixin.core.model.MyServiceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonParse {
	/**
	 * 解析  问诊详情返回结果
	 * **/
	public static ConsultDetailModel parseConsultDetailJson(String json) {
		// Empty or null input yields null, the same as malformed JSON, so callers cannot tell
		// these cases apart.
		if (json == null || "".equals(json))
			return null;
		try {
			JSONObject obj = new JSONObject(json);

			// optInt gives 0 when resultCode is missing or not numeric.
			int resultcode = obj.optInt("resultCode");
			String resultMessage = obj.optString("resultMessage");

			ConsultDetailModel mConsultDetailModel = new ConsultDetailModel();
			//医生集合
			JSONArray jsonDepartmentMembList = obj.optJSONArray("departmentMembList");
			// The setter is skipped when the array is absent or empty, which leaves the model's
			// own default.
			if (jsonDepartmentMembList != null && jsonDepartmentMembList.length() > 0) {
				ArrayList<ConsultDetailModel.DepartmentMembList> mDepartmentMembList = new ArrayList<ConsultDetailModel.DepartmentMembList>();
				for (int i = 0; i < jsonDepartmentMembList.length(); i++) {
					// getJSONObject throws JSONException for a non-object element, and that makes
					// the whole parse return null.
					JSONObject jItem = jsonDepartmentMembList.getJSONObject(i);
					// DepartmentMembList is an inner class, so a fresh ConsultDetailModel serves
					// only as its enclosing instance; the item itself is stored in
					// mConsultDetailModel's list.
					ConsultDetailModel.DepartmentMembList mDepartmentMemb = new ConsultDetailModel().new DepartmentMembList();
					mDepartmentMemb.setId(jItem.optInt("id"));
					mDepartmentMemb.setName(jItem.optString("name"));
					mDepartmentMemb.setImage(jItem.optString("image"));
					mDepartmentMemb.setClinicId(jItem.optString("clinicId"));
					mDepartmentMembList.add(mDepartmentMemb);
				}
				mConsultDetailModel.setDepartmentMembLists(mDepartmentMembList);
			}

			//集团医生集合
			JSONArray jsonCircleMembList = obj.optJSONArray("circleMembList");
			// Same rules as the doctor list: skipped when absent or empty, and any non-object
			// element aborts the parse.
			if (jsonCircleMembList != null && jsonCircleMembList.length() > 0) {
				ArrayList<ConsultDetailModel.CircleMembList> mCircleMembList = new ArrayList<ConsultDetailModel.CircleMembList>();
				for (int i = 0; i < jsonCircleMembList.length(); i++) {
					JSONObject jItem = jsonCircleMembList.getJSONObject(i);
					ConsultDetailModel.CircleMembList mCircleMemb = new ConsultDetailModel().new CircleMembList();
					mCircleMemb.setId(jItem.optInt("id"));
					mCircleMemb.setName(jItem.optString("name"));
					mCircleMemb.setImage(jItem.optString("image"));
					mCircleMemb.setClinicId(jItem.optString("clinicId"));
					mCircleMembList.add(mCircleMemb);
				}
				mConsultDetailModel.setCircleMembLists(mCircleMembList);
			}

			//productInstExt
			ConsultDetailModel.ProductInstExt mProductInstExt = new ConsultDetailModel().new ProductInstExt();
			// productInstExt must be a JSON object, because optJSONObject returns null otherwise
			// and the NullPointerException from the next line is not caught by the JSONException
			// handler. doctorDepart, zDoctor and zHospital below have the same requirement.
			JSONObject jsonProductInstExt = obj.optJSONObject("productInstExt");
			mProductInstExt.setUuid(jsonProductInstExt.optString("uuid"));
			mProductInstExt.setContent(jsonProductInstExt.optString("content"));
			mProductInstExt.setChatChannel(jsonProductInstExt.optString("chatChannel"));
			mConsultDetailModel.setmProductInstExt(mProductInstExt);

			//doctorDepart
			ConsultDetailModel.DoctorDepart mDoctorDepart = new ConsultDetailModel().new DoctorDepart();
			JSONObject jsonDoctorDepart = obj.optJSONObject("doctorDepart");
			mDoctorDepart.setId(jsonDoctorDepart.optInt("id"));
			mDoctorDepart.setName(jsonDoctorDepart.optString("name"));
			mConsultDetailModel.setmDoctorDepart(mDoctorDepart);

			//zDoctor
			ConsultDetailModel.ZDoctor mZDoctor = new ConsultDetailModel().new ZDoctor();
			JSONObject jsonZDoctor = obj.optJSONObject("zDoctor");
			mZDoctor.setId(jsonZDoctor.optInt("id"));
			mZDoctor.setName(jsonZDoctor.optString("name"));
			mZDoctor.setImage(jsonZDoctor.optString("image"));
			mConsultDetailModel.setmZDoctor(mZDoctor);

			//zHospital
			ConsultDetailModel.ZHospital mZHospital = new ConsultDetailModel().new ZHospital();
			JSONObject jsonZHospital = obj.optJSONObject("zHospital");
			mZHospital.setId(jsonZHospital.optInt("id"));
			mZHospital.setName(jsonZHospital.optString("name"));
			mZHospital.setImage(jsonZHospital.optString("image"));
			mConsultDetailModel.setmZHospital(mZHospital);

			mConsultDetailModel.setTime(obj.optString("time"));
			mConsultDetailModel.setProductInstId(obj.optInt("productInstId"));

			//imageList
			JSONArray jsonImageList = obj.optJSONArray("imageList");
			if(jsonImageList != null && jsonImageList.length() > 0) {
				List<String> imageUrls = new ArrayList<String>();
				for (int i = 0; i < jsonImageList.length(); i++) {
					// opt returns the raw element, so each entry must be a JSON string; a number
					// or JSON null there fails the cast with ClassCastException.
					String imageUrl = (String)jsonImageList.opt(i);
					imageUrls.add(imageUrl);
				}
				mConsultDetailModel.setmImageList(imageUrls);
			}



			// The result code and message are set last, after every section has parsed without
			// error.
			mConsultDetailModel.setResultCode(resultcode);
			mConsultDetailModel.setResultMessage(resultMessage);

			return mConsultDetailModel;

		} catch (JSONException e) {
			// Any JSONException, from malformed input or from a non-object array element, ends
			// here.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析  返回的全部服务信息
	 * **/
	public static MyServiceInfo parseAllServiceInfoJson(String json) {
		if (json == null || "".equals(json))
			return null;
		try {
			JSONObject obj = new JSONObject(json);

			int resultcode = obj.optInt("resultCode");
			String resultMessage = obj.optString("resultMessage");

			MyServiceInfo mMyServiceInfo = new MyServiceInfo();
			// Unlike the consult parser, this one sets the result code and message before reading
			// the list.
			mMyServiceInfo.setResultCode(resultcode);
			mMyServiceInfo.setResultMessage(resultMessage);

			JSONArray jsonServiceList = obj.optJSONArray("myServiceList");
			// With no myServiceList, or an empty one, the model is returned without setServices
			// being called.
			if (jsonServiceList != null && jsonServiceList.length() > 0) {
				ArrayList<MyServiceInfo.ServiceInfoModel> mServiceList = new ArrayList<MyServiceInfo.ServiceInfoModel>();
				for (int i = 0; i< jsonServiceList.length(); i++) {
					JSONObject jItem = jsonServiceList.getJSONObject(i);

					//新建ServiceInfoModel对象
					MyServiceInfo.ServiceInfoModel mServiceInfoModel = new MyServiceInfo().new ServiceInfoModel();

					mServiceInfoModel.setStartDate(jItem.optString("startDate"));
					mServiceInfoModel.setDoctorName(jItem.optString("doctorName"));
					mServiceInfoModel.setDoctorImageUrl(jItem.optString("doctorImageUrl"));
					mServiceInfoModel.setServiceType(jItem.optInt("serviceType"));
					mServiceInfoModel.setClinicId(jItem.optInt("clinicId"));
					mServiceInfoModel.setProductInstId(jItem.optInt("productInstId"));
					// optBoolean gives false when updateFlag is missing.
					mServiceInfoModel.setUpdateFlag(jItem.optBoolean("updateFlag"));
					mServiceInfoModel.setHospitalName(jItem.optString("hospitalName"));
					mServiceInfoModel.setResponseTimeText(jItem.optString("responseTimeText"));

					//metaMap设置
					JSONObject jsonMetamap = jItem.optJSONObject("metaMap");

					// metaMap and its latestMessage are optional; each is attached only when
					// present as a JSON object.
					if (jsonMetamap != null) {
						//新建metaMap对象
						MyServiceInfo.ServiceInfoModel.metaMap mMetamap = new MyServiceInfo().new ServiceInfoModel().new metaMap();

						mMetamap.setChatChannel(jsonMetamap.optString("chatChannel"));
						mMetamap.setContent(jsonMetamap.optString("content"));
						mMetamap.setHasNewMessage(jsonMetamap.optBoolean("hasNewMessage"));

						//latestMessage设置
						JSONObject jsonLatestMsg = jsonMetamap.optJSONObject("latestMessage");
						if (jsonLatestMsg != null) {
							//新建latestMessage对应的model类
							MyServiceInfo.ServiceInfoModel.latestMessage mLatestMessage = new MyServiceInfo().new ServiceInfoModel().new latestMessage();

							mLatestMessage.setDisplayName(jsonLatestMsg.optString("displayName"));
							mLatestMessage.setRealName(jsonLatestMsg.optString("realName"));
							mLatestMessage.setMesssage(jsonLatestMsg.optString("messsage"));//API返回字段是messsage
							mLatestMessage.setFormatedTime(jsonLatestMsg.optString("formatedTime"));
							mLatestMessage.setTimestamp(jsonLatestMsg.optString("timestamp"));
							mLatestMessage.setUuid(jsonLatestMsg.optString("uuid"));
							mMetamap.setLatestMessage(mLatestMessage);

						}

						mServiceInfoModel.setMetaMap(mMetamap);

					}

					//给serviceList添加元素
					mServiceList.add(mServiceInfoModel);

				}
				//给mMyServiceInfo设置全部的serviceList
				mMyServiceInfo.setServices(mServiceList);
				// Both exits return the same object; this one follows a non-empty list.
				return mMyServiceInfo;
			}
			return mMyServiceInfo;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}


}
