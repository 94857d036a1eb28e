/*
 * Holds the detail of one consultation as a plain data holder: images, a product-instance
 * extension, the doctor's department, the doctor, the hospital, two member lists, and result and
 * response fields. The nested hospital, member, doctor, department and extension types are inner
 * classes stored in those fields. Every member is reached only through a getter and setter pair.
 * No setter checks or copies its argument, and no getter builds a default. An object or list field
 * reads as null, and an int field reads as 0, until its setter runs.
 */
package com.oblerio.yixin.core.model;

import java.util.List;

/**
 * A freshly made instance has null lists such as circleMembLists and departmentMembLists, so
 * callers must handle null before iterating.
 */
public class ConsultDetailModel {
	
	/**
	 * Accessors for this field and the other m-prefixed fields keep the lowercase m right after
	 * get or set, as in getmImageList and setmZDoctor; the unprefixed fields use ordinary names.
	 */
	private List<String> mImageList;
	
	private ProductInstExt mProductInstExt;
	
	private DoctorDepart mDoctorDepart;
	
	/**
	 * This is a plain int, so an id that was never set reads as 0 and cannot be told apart from a
	 * real id of 0.
	 */
	private int productInstId;
	
	/**
	 * The element type is the inner class DepartmentMembList; the list may be null or empty, and
	 * getDepartmentMembLists returns it without copying.
	 */
	private List<DepartmentMembList> departmentMembLists;
	
	/**
	 * resultMessage and responseMessage are stored separately; no method here derives one from the
	 * other or from resultCode.
	 */
	private String resultMessage;
	
	private ZDoctor mZDoctor;
	
	private List<CircleMembList> circleMembLists;
	
	private String responseMessage;
	
	/**
	 * The time is held as raw text; nothing here parses it or checks its format.
	 */
	private String time;
	
	private ZHospital mZHospital;
	
	/**
	 * This defaults to 0 when never set, the same as productInstId.
	 */
	private int resultCode;

	/**
	 * This returns the stored reference, so adding to the returned list changes this model's own
	 * list.
	 */
	public List<String> getmImageList() {
		return mImageList;
	}

	/**
	 * The caller's list is stored as is, so later changes the caller makes to it show through
	 * getmImageList.
	 */
	public void setmImageList(List<String> mImageList) {
		this.mImageList = mImageList;
	}
	public ProductInstExt getmProductInstExt() {
		return mProductInstExt;
	}

	public void setmProductInstExt(ProductInstExt mProductInstExt) {
		this.mProductInstExt = mProductInstExt;
	}

	public DoctorDepart getmDoctorDepart() {
		return mDoctorDepart;
	}

	public void setmDoctorDepart(DoctorDepart mDoctorDepart) {
		this.mDoctorDepart = mDoctorDepart;
	}

	public List<DepartmentMembList> getDepartmentMembLists() {
		return departmentMembLists;
	}

	public void setDepartmentMembLists(List<DepartmentMembList> departmentMembLists) {
		this.departmentMembLists = departmentMembLists;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public ZDoctor getmZDoctor() {
		return mZDoctor;
	}

	public void setmZDoctor(ZDoctor mZDoctor) {
		this.mZDoctor = mZDoctor;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ZHospital getmZHospital() {
		return mZHospital;
	}

	public void setmZHospital(ZHospital mZHospital) {
		this.mZHospital = mZHospital;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	
	
	
	public int getProductInstId() {
		return productInstId;
	}

	public void setProductInstId(int productInstId) {
		this.productInstId = productInstId;
	}

	/**
	 * This returns null unless setCircleMembLists has been called.
	 */
	public List<CircleMembList> getCircleMembLists() {
		return circleMembLists;
	}

	public void setCircleMembLists(List<CircleMembList> circleMembLists) {
		this.circleMembLists = circleMembLists;
	}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing instance, as in
	 * model.new ZHospital(); the same rule holds for every nested type in this file.
	 */
	public class ZHospital
	{
		/**
		 * level and status are plain ints with no range check, so any value passed to setLevel or
		 * setStatus is kept.
		 */
		private int level;
		
		private String name;
		
		private String description;
		
		private String image;
		
		private String addr;
		
		private String url;
		
		private String tel;
		
		private int id;
		
		private String traffic;
		
		private String feature;
		
		/**
		 * regionCode is kept as a String, so a code with leading zeros keeps them.
		 */
		private String regionCode;
		
		/**
		 * count1 and clinicCount are separate counts with their own accessors; neither is computed
		 * from the other.
		 */
		private int count1;
		
		private int clinicCount;
		
		private int status;

		public void setId(int id) { this.id = id; }
		public int getId() { return id; }

		public void setName(String name) { this.name = name; }
		public String getName() { return name; }

		public void setDescription(String description) { this.description = description; }
		public String getDescription() { return description; }

		public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
		public String getRegionCode() { return regionCode; }

		public void setLevel(int level) { this.level = level; }
		public int getLevel() { return level; }

		public void setTel(String tel) { this.tel = tel; }
		public String getTel() { return tel; }

		public void setStatus(int status) { this.status = status; }
		public int getStatus() { return status; }

		public void setImage(String image) { this.image = image; }
		public String getImage() { return image; }

		public void setFeature(String feature) { this.feature = feature; }
		public String getFeature() { return feature; }

		public void setUrl(String url) { this.url = url; }
		public String getUrl() { return url; }

		public void setAddr(String addr) { this.addr = addr; }
		public String getAddr() { return addr; }

		public void setTraffic(String traffic) { this.traffic = traffic; }
		public String getTraffic() { return traffic; }

		public void setClinicCount(int clinicCount) { this.clinicCount = clinicCount; }
		public int getClinicCount() { return clinicCount; }

		public void setCount1(int count1) { this.count1 = count1; }
		public int getCount1() { return count1; }

	}
	
	/**
	 * This has the same fields as DepartmentMembList plus chinesePinyin. ZDoctor has these fields
	 * minus clinicId, plus two text fields.
	 */
	public class CircleMembList 
	{
		private int id;
		
		private String name;
		
		private String skill;
		
		private String description;
		
		private String updateTime;
		
		private int status;
		
		/**
		 * Hospital and department ids are Strings here, while DoctorDepart's hosptialId is an int,
		 * so comparing them needs a conversion.
		 */
		private String extHospitalId;
		
		private String extDepartmentId;
		
		private String image;
		
		/**
		 * This is a String, not java.util.UUID; its accessors are setUUID and getUUID, and no
		 * format is checked.
		 */
		private String UUID;
		
		/**
		 * isTeachHospital and isFullTime are ints rather than booleans, so any int value passes
		 * through unchanged.
		 */
		private int isTeachHospital;
		
		private int isFullTime;
		
		private int professional;
		
		private String clinicId;
		
		private String chinesePinyin;
		
		private int roleType;

		public void setId(int id) { this.id = id; }

		public int getId() { return id; }

		public void setName(String name) { this.name = name; }

		public String getName() { return name; }

		public void setSkill(String skill) { this.skill = skill; }

		public String getSkill() { return skill; }

		public void setDescription(String description) { this.description = description; }

		public String getDescription() { return description; }

		public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

		public String getUpdateTime() { return updateTime; }

		public void setStatus(int status) { this.status = status; }

		public int getStatus() { return status; }

		public void setExtHospitalId(String extHospitalId) { this.extHospitalId = extHospitalId; }

		public String getExtHospitalId() { return extHospitalId; }

		public void setExtDepartmentId(String extDepartmentId) { this.extDepartmentId = extDepartmentId; }

		public String getExtDepartmentId() { return extDepartmentId; }

		public void setImage(String image) { this.image = image; }

		public String getImage() { return image; }

		public void setUUID(String UUID) { this.UUID = UUID; }

		public String getUUID() { return UUID; }

		public void setIsTeachHospital(int isTeachHospital) { this.isTeachHospital = isTeachHospital; }

		public int getIsTeachHospital() { return isTeachHospital; }

		public void setIsFullTime(int isFullTime) { this.isFullTime = isFullTime; }

		public int getIsFullTime() { return isFullTime; }

		public void setProfessional(int professional) { this.professional = professional; }

		public int getProfessional() { return professional; }

		public void setChinesePinyin(String chinesePinyin) { this.chinesePinyin = chinesePinyin; }

		public String getChinesePinyin() { return chinesePinyin; }

		public void setClinicId(String clinicId) { this.clinicId = clinicId; }

		public String getClinicId() { return clinicId; }

		public void setRoleType(int roleType) { this.roleType = roleType; }

		public int getRoleType() { return roleType; }

	}
	
	/**
	 * This mirrors CircleMembList field for field, except that it has no chinesePinyin.
	 */
	public class DepartmentMembList
	{
		private int id;
		
		private String name;
		
		private String skill;
		
		private String description;
		
		private String updateTime;
		
		private int status;
		
		private String extHospitalId;
		
		private String extDepartmentId;
		
		private String image;
		
		private String UUID;
		
		private int isTeachHospital;
		
		private int isFullTime;
		
		private int professional;
		
		private String clinicId;
		
		private int roleType;

		public void setId(int id) { this.id = id; }

		public int getId() { return id; }

		public void setName(String name) { this.name = name; }

		public String getName() { return name; }

		public void setSkill(String skill) { this.skill = skill; }

		public String getSkill() { return skill; }

		public void setDescription(String description) { this.description = description; }

		public String getDescription() { return description; }

		public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

		public String getUpdateTime() { return updateTime; }

		public void setStatus(int status) { this.status = status; }

		public int getStatus() { return status; }

		public void setExtHospitalId(String extHospitalId) { this.extHospitalId = extHospitalId; }

		public String getExtHospitalId() { return extHospitalId; }

		public void setExtDepartmentId(String extDepartmentId) { this.extDepartmentId = extDepartmentId; }

		public String getExtDepartmentId() { return extDepartmentId; }

		public void setImage(String image) { this.image = image; }

		public String getImage() { return image; }

		public void setUUID(String UUID) { this.UUID = UUID; }

		public String getUUID() { return UUID; }

		public void setIsTeachHospital(int isTeachHospital) { this.isTeachHospital = isTeachHospital; }

		public int getIsTeachHospital() { return isTeachHospital; }

		public void setIsFullTime(int isFullTime) { this.isFullTime = isFullTime; }

		public int getIsFullTime() { return isFullTime; }

		public void setProfessional(int professional) { this.professional = professional; }

		public int getProfessional() { return professional; }

		public void setClinicId(String clinicId) { this.clinicId = clinicId; }

		public String getClinicId() { return clinicId; }

		public void setRoleType(int roleType) { this.roleType = roleType; }

		public int getRoleType() { return roleType; }
	}
	
	/**
	 * This shares every member field of CircleMembList except clinicId, and adds professionalText
	 * and isFullTimeText.
	 */
	public class ZDoctor
	{
		private int id;
		
		private String name;
		
		private String skill;
		
		private String description;
		
		private String updateTime;
		
		private int status;
		
		private String extHospitalId;
		
		private String extDepartmentId;
		
		private String image;
		
		private String UUID;
		
		private int isTeachHospital;
		
		private int isFullTime;
		
		private int professional;
		
		/**
		 * This text form is kept next to the int professional, and nothing here keeps the two in
		 * step, so set both when either changes.
		 */
		private String professionalText;
		
		/**
		 * Likewise, this is stored apart from the int isFullTime and is never derived from it.
		 */
		private String isFullTimeText;
		
		private String chinesePinyin;
		
		private int roleType;

		public void setId(int id) { this.id = id; }

		public int getId() { return id; }

		public void setName(String name) { this.name = name; }

		public String getName() { return name; }

		public void setSkill(String skill) { this.skill = skill; }

		public String getSkill() { return skill; }

		public void setDescription(String description) { this.description = description; }

		public String getDescription() { return description; }

		public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

		public String getUpdateTime() { return updateTime; }

		public void setStatus(int status) { this.status = status; }

		public int getStatus() { return status; }

		public void setExtHospitalId(String extHospitalId) { this.extHospitalId = extHospitalId; }

		public String getExtHospitalId() { return extHospitalId; }

		public void setExtDepartmentId(String extDepartmentId) { this.extDepartmentId = extDepartmentId; }

		public String getExtDepartmentId() { return extDepartmentId; }

		public void setImage(String image) { this.image = image; }

		public String getImage() { return image; }

		public void setUUID(String UUID) { this.UUID = UUID; }

		public String getUUID() { return UUID; }

		public void setIsTeachHospital(int isTeachHospital) { this.isTeachHospital = isTeachHospital; }

		public int getIsTeachHospital() { return isTeachHospital; }

		public void setIsFullTime(int isFullTime) { this.isFullTime = isFullTime; }

		public int getIsFullTime() { return isFullTime; }

		public void setProfessional(int professional) { this.professional = professional; }

		public int getProfessional() { return professional; }

		public void setProfessionalText(String professionalText) { this.professionalText = professionalText; }

		public String getProfessionalText() { return professionalText; }

		public void setIsFullTimeText(String isFullTimeText) { this.isFullTimeText = isFullTimeText; }

		public String getIsFullTimeText() { return isFullTimeText; }

		public void setChinesePinyin(String chinesePinyin) { this.chinesePinyin = chinesePinyin; }

		public String getChinesePinyin() { return chinesePinyin; }

		public void setRoleType(int roleType) { this.roleType = roleType; }

		public int getRoleType() { return roleType; }

	}
	/**
	 * In this department record, unlike the member classes, the hospital id is an int.
	 */
	public class DoctorDepart
	{
		private int id;
		
		private String name;
		
		private String description;
		
		/**
		 * The accessors follow this field's spelling: setHosptialId and getHosptialId.
		 */
		private int hosptialId;
		
		private String updateTime;
		
		private int status;
		
		private int catalog;
		
		private String url;
		
		/**
		 * The accessors keep the underscore: setD_type and getD_type.
		 */
		private int d_type;

		public void setId(int id) { this.id = id; }

		public int getId() { return id; }

		public void setName(String name) { this.name = name; }

		public String getName() { return name; }

		public void setDescription(String description) { this.description = description; }

		public String getDescription() { return description; }

		public void setHosptialId(int hosptialId) { this.hosptialId = hosptialId; }

		public int getHosptialId() { return hosptialId; }

		public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }

		public String getUpdateTime() { return updateTime; }

		public void setStatus(int status) { this.status = status; }

		public int getStatus() { return status; }

		public void setCatalog(int catalog) { this.catalog = catalog; }

		public int getCatalog() { return catalog; }

		public void setUrl(String url) { this.url = url; }

		public String getUrl() { return url; }

		public void setD_type(int d_type) { this.d_type = d_type; }

		public int getD_type() { return d_type; }
	}
	/**
	 * This holds only three strings. Its id field is the lowercase uuid read with getUuid, unlike
	 * the UUID field of the member and doctor classes.
	 */
	public class ProductInstExt
	{
		private String content;
		
		private String chatChannel;
		
		private String uuid;

		public void setContent(String content) { this.content = content; }

		public String getContent() { return content; }

		public void setChatChannel(String chatChannel) { this.chatChannel = chatChannel; }

		public String getChatChannel() { return chatChannel; }

		public void setUuid(String uuid) { this.uuid = uuid; }

		public String getUuid() { return uuid; }
	}
	
}
