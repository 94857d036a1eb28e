/*
 * Serializable category type that declares no fields beyond its fixed serialization version.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 健康信息分类，UserHealthInfoCategoryWithParent 继承本类。
 */
public class UserHealthInfoCategory implements Serializable {

	private static final long serialVersionUID = 1L;
}
