/*
 * Serializable holder for a clinic's integer id, 0 until set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 诊所。
 */
public class Clinic implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
