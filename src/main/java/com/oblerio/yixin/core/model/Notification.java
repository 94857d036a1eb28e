/*
 * Only the serialization UID is declared here, and the class has no fields of its own.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 通知，只从本地 JSON 读出。
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;
}
