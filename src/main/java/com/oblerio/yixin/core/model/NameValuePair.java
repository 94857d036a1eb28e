/*
 * Holds one named value inside a record: a numeric id, a key name, a display name and a string
 * value.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * EntityOneRecord 的一项（不是 org.apache.http.NameValuePair）。
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive int, so an id that was never set reads as 0.
	 */
	private int id;

	private String name;

	/**
	 * name and displayName are stored separately, and nothing here falls back from one to the
	 * other.
	 */
	private String displayName;

	private String value;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
