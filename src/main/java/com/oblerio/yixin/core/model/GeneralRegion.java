/*
 * Pairs a region code with its name in a Serializable bean.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 地区。
 */
public class GeneralRegion implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Because the code is a String, leading zeros and non-numeric codes are kept exactly.
	 */
	private String regionCode;

	private String regionName;

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
