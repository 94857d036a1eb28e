/*
 * Serializable bean pairing a numeric service id with its display name. serviceId is 0 until set,
 * which is not one of the listed codes.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 诊所服务。
 */
public class ClinicService implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 2 重病，4 体检分析，5 VIP，102 团队随访，103 咨询跟踪 */
	private int serviceId;

	private String displayName;

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
