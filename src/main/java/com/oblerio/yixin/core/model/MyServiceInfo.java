/*
 * Holds a service-list response: a result code and message plus a list of ServiceInfoModel
 * entries, each with a metaMap that in turn holds a latestMessage. All three nested classes are
 * non-static inner classes, so each instance keeps a hidden reference to its enclosing object.
 * Java serialization therefore also writes the enclosing chain, so serializing one
 * ServiceInfoModel writes its MyServiceInfo and that object's whole services list. Creating a
 * metaMap or latestMessage needs an existing ServiceInfoModel, as in model.new metaMap().
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务列表，由 HttpJsonParse.parseAllServiceInfoJson 手工解析填充。
 * 内部类都是非静态的，创建时要经过外部实例，如 new MyServiceInfo().new ServiceInfoModel()。
 * ServiceInfoModel 会放进 Intent，所以外部类和各内部类都实现 Serializable。
 */
public class MyServiceInfo implements Serializable {

	/**
	 * The outer UID matters even when only an inner object is serialized, because the enclosing
	 * instance is written along with it.
	 */
	private static final long serialVersionUID = 1L;

	/** -1 表示失败 */
	private int resultCode;

	/**
	 * Null until set; nothing here ties it to resultCode.
	 */
	private String resultMessage;

	/** 没有服务时为空列表（解析只在有服务时设置） */
	private List<ServiceInfoModel> services = new ArrayList<ServiceInfoModel>();

	/**
	 * A primitive int that reads 0 when unset, which is not the -1 failure value.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	/**
	 * Returns the live list, so adding to it changes this object. setServices(null) replaces the
	 * empty default with null.
	 */
	public List<ServiceInfoModel> getServices() {
		return services;
	}

	public void setServices(List<ServiceInfoModel> services) {
		this.services = services;
	}

	/**
	 * 一项服务。serviceType 和 productInstId 的 getter 返回 Integer（调用方用 intValue() 或赋给 Integer）。
	 */
	public class ServiceInfoModel implements Serializable {

		/**
		 * Each inner class needs its own UID because each is serialized as a separate class.
		 */
		private static final long serialVersionUID = 1L;

		private String startDate;

		private String doctorName;

		private String doctorImageUrl;

		/**
		 * A boxed Integer that is null until the int setter runs. Calling intValue() on the
		 * getter's result before then throws NullPointerException.
		 */
		private Integer serviceType;

		/**
		 * Unlike serviceType and productInstId, clinicId is a primitive and reads 0 when unset.
		 */
		private int clinicId;

		/**
		 * Same boxing as serviceType: for example, setProductInstId(7) autoboxes to Integer 7, but
		 * before any call the getter returns null.
		 */
		private Integer productInstId;

		/**
		 * Defaults to false.
		 */
		private boolean updateFlag;

		private String hospitalName;

		private String responseTimeText;

		/**
		 * The field's type and its name share the spelling metaMap. Java resolves the word as the
		 * class in type positions and as the field in expressions.
		 */
		private metaMap metaMap;

		public String getStartDate() {
			return startDate;
		}

		public void setStartDate(String startDate) {
			this.startDate = startDate;
		}

		public String getDoctorName() {
			return doctorName;
		}

		public void setDoctorName(String doctorName) {
			this.doctorName = doctorName;
		}

		public String getDoctorImageUrl() {
			return doctorImageUrl;
		}

		public void setDoctorImageUrl(String doctorImageUrl) {
			this.doctorImageUrl = doctorImageUrl;
		}

		public Integer getServiceType() {
			return serviceType;
		}

		/**
		 * Taking an int means this setter can never store null; only an unset field stays null.
		 */
		public void setServiceType(int serviceType) {
			this.serviceType = serviceType;
		}

		public int getClinicId() {
			return clinicId;
		}

		public void setClinicId(int clinicId) {
			this.clinicId = clinicId;
		}

		public Integer getProductInstId() {
			return productInstId;
		}

		public void setProductInstId(int productInstId) {
			this.productInstId = productInstId;
		}

		public boolean isUpdateFlag() {
			return updateFlag;
		}

		public void setUpdateFlag(boolean updateFlag) {
			this.updateFlag = updateFlag;
		}

		public String getHospitalName() {
			return hospitalName;
		}

		public void setHospitalName(String hospitalName) {
			this.hospitalName = hospitalName;
		}

		public String getResponseTimeText() {
			return responseTimeText;
		}

		public void setResponseTimeText(String responseTimeText) {
			this.responseTimeText = responseTimeText;
		}

		/**
		 * Null until set, so chained calls such as getMetaMap().getLatestMessage() need a null
		 * check at each step.
		 */
		public metaMap getMetaMap() {
			return metaMap;
		}

		public void setMetaMap(metaMap metaMap) {
			this.metaMap = metaMap;
		}

		/**
		 * 服务的聊天信息（类名小写，与代码中的用法一致）。
		 */
		public class metaMap implements Serializable {

			/**
			 * Serializing a metaMap also writes the ServiceInfoModel that encloses it, and that
			 * object's own enclosing MyServiceInfo.
			 */
			private static final long serialVersionUID = 1L;

			private String chatChannel;

			private String content;

			/**
			 * Defaults to false when the flag is never set.
			 */
			private boolean hasNewMessage;

			/**
			 * As with metaMap, the field and its class share one name.
			 */
			private latestMessage latestMessage;

			public String getChatChannel() {
				return chatChannel;
			}

			public void setChatChannel(String chatChannel) {
				this.chatChannel = chatChannel;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public boolean isHasNewMessage() {
				return hasNewMessage;
			}

			public void setHasNewMessage(boolean hasNewMessage) {
				this.hasNewMessage = hasNewMessage;
			}

			public latestMessage getLatestMessage() {
				return latestMessage;
			}

			public void setLatestMessage(latestMessage latestMessage) {
				this.latestMessage = latestMessage;
			}
		}

		/**
		 * 最新一条消息。API 返回字段是 messsage（三个 s）。
		 */
		public class latestMessage implements Serializable {

			/**
			 * Has its own UID, separate from the outer classes.
			 */
			private static final long serialVersionUID = 1L;

			private String displayName;

			private String realName;

			/**
			 * The accessors keep the same three-s spelling, so the bean property is messsage too;
			 * renaming one side stops name-based binding.
			 */
			private String messsage;

			/**
			 * A display string stored next to the raw timestamp, and the two are never reconciled
			 * here.
			 */
			private String formatedTime;

			/** 毫秒时间戳 */
			private String timestamp;

			/**
			 * Null until set; no format is checked.
			 */
			private String uuid;

			public String getDisplayName() {
				return displayName;
			}

			public void setDisplayName(String displayName) {
				this.displayName = displayName;
			}

			public String getRealName() {
				return realName;
			}

			public void setRealName(String realName) {
				this.realName = realName;
			}

			public String getMesssage() {
				return messsage;
			}

			public void setMesssage(String messsage) {
				this.messsage = messsage;
			}

			public String getFormatedTime() {
				return formatedTime;
			}

			public void setFormatedTime(String formatedTime) {
				this.formatedTime = formatedTime;
			}

			public String getTimestamp() {
				return timestamp;
			}

			public void setTimestamp(String timestamp) {
				this.timestamp = timestamp;
			}

			public String getUuid() {
				return uuid;
			}

			public void setUuid(String uuid) {
				this.uuid = uuid;
			}
		}
	}
}
