/*
 * Describes one entry of a value set: an id, name, unit and value, all Strings.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * AttributeModel.valueSet 的一项。
 */
public class IdValueType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String name;

	private String unit;

	/**
	 * value and unit are kept as separate strings, and nothing here parses the value as a number
	 * or attaches the unit to it.
	 */
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
