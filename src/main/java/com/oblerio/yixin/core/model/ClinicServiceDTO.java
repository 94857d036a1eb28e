/*
 * Carries a clinic ID, a product ID and a list of ProductMeta entries with plain getters and
 * setters. The IDs are Integer, so they are null until set.
 */
package com.oblerio.yixin.core.model;

import java.util.List;

public class ClinicServiceDTO {

	private Integer clinicId;

	private Integer productId;

    private List<ProductMeta> productMetaList;

    public List<ProductMeta> getProductMetaList() {
        return productMetaList;
    }

    /**
     * The list is stored as passed, without a copy, and stays null until this is called.
     */
    public void setProductMetaList(List<ProductMeta> productMetaList) {
        this.productMetaList = productMetaList;
    }

    public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public Integer getClinicId() {
		return clinicId;
	}

	public void setClinicId(Integer clinicId) {
		this.clinicId = clinicId;
	}
	
}
