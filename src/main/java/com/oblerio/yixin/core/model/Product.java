/*
 * Pairs a product id with its list of ProductMeta attributes.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 服务产品。
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private int productId;

	/**
	 * Null until set, so scanning it for the price entry needs a null check first.
	 */
	private List<ProductMeta> productMetaList;

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public List<ProductMeta> getProductMetaList() {
		return productMetaList;
	}

	public void setProductMetaList(List<ProductMeta> productMetaList) {
		this.productMetaList = productMetaList;
	}
}
