/*
 * Has no instance fields, since the static UID is skipped, so Gson writes it as {}.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 上传的操作日志，只被 Gson 序列化。
 */
public class JSActionLogModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
