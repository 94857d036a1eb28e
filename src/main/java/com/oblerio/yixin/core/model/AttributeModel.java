/*
 * Serializable bean for one health attribute record, with plain getters and setters and no checks.
 * The record time is kept twice: creatDate as a long of milliseconds and entityId as a date
 * string. value holds a single reading as text, while valueSet holds the three blood-pressure
 * entries.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 健康属性记录（service=HWidget），血糖、血压、体重都用它。
 */
public class AttributeModel implements Serializable {

	/**
	 * Fixed at 1, so stored serialized forms stay readable while the field set is compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 毫秒时间戳 */
	private long creatDate;

	/** 记录日期 */
	private String entityId;

	/** 属性类型 id */
	private String id;

	private String name;

	private String template;

	private String unit;

	private String value;

	private String mood;

	private String status;

	/** 血压：高压、低压、心率，顺序固定 */
	private List<IdValueType> valueSet;

	public long getCreatDate() {
		return creatDate;
	}

	public void setCreatDate(long creatDate) {
		this.creatDate = creatDate;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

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

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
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

	public String getMood() {
		return mood;
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Returns the stored list itself, not a copy, so the fixed high, low, pulse order must be kept
	 * by whoever edits it.
	 */
	public List<IdValueType> getValueSet() {
		return valueSet;
	}

	public void setValueSet(List<IdValueType> valueSet) {
		this.valueSet = valueSet;
	}
}
