/*
 * Serializable holder for a single news keyword name, with a plain getter and setter.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 资讯关键词。
 */
public class Term implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
