/*
 * Serializable type that declares no fields beyond its fixed serialization version.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 文件系统信息（FileInfo 的一部分，未使用）。
 */
public class UserFileSys implements Serializable {

	private static final long serialVersionUID = 1L;
}
