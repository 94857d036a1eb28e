/*
 * Holds one product attribute: a nested GeneralAttribute naming it, a display value and a unit
 * name. The static nested GeneralAttribute can be created on its own.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 产品的一项属性。generalAttribute.displayName 含“服务价格”的那项是价格。
 */
public class ProductMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set, so getGeneralAttribute().getDisplayName() needs a null check before the
	 * price lookup.
	 */
	private GeneralAttribute generalAttribute;

	/** 值，"0" 表示免费 */
	private String viewDisplayName;

	/**
	 * Stored separately from the value and never combined with it here.
	 */
	private String unitName;

	public GeneralAttribute getGeneralAttribute() {
		return generalAttribute;
	}

	public void setGeneralAttribute(GeneralAttribute generalAttribute) {
		this.generalAttribute = generalAttribute;
	}

	/**
	 * A String, so checking for free means equals("0"); a value such as "0.00" would not match.
	 */
	public String getViewDisplayName() {
		return viewDisplayName;
	}

	public void setViewDisplayName(String viewDisplayName) {
		this.viewDisplayName = viewDisplayName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * 属性定义
	 */
	public static class GeneralAttribute implements Serializable {

		/**
		 * The nested class has its own UID because it is serialized as part of ProductMeta.
		 */
		private static final long serialVersionUID = 1L;

		private String displayName;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
	}
}
