/*
 * Adds three bean properties to UserHealthInfoCategory: a parent category string, a nullable
 * Integer flag and a free-text string, each read and written through a plain getter and setter.
 */
package com.oblerio.yixin.core.model;

public class UserHealthInfoCategoryWithParent extends UserHealthInfoCategory {

    private String pcategory;

    private Integer otherFlag;

    private String other;
	
	public String getPcategory() {
		return pcategory;
	}

	public void setPcategory(String pcategory) {
		this.pcategory = pcategory;
	}

	public Integer getOtherFlag() {
		return otherFlag;
	}

	public void setOtherFlag(Integer otherFlag) {
		this.otherFlag = otherFlag;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}
}
