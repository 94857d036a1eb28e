/*
 * A mutable record for one configuration entry with id, name, enabled flag, value and description.
 * It also carries links to next, previous and child entries so that a manager can chain entries
 * into a list.
 */
package com.oblerio.yixin.utils;

/**
 * config.xml 中的一个 item (id, name, enable, value, desc), 也是 ConfigMan 双向链表的结点。
 */
public class ConfigUnit {
	/**
	 * Defaults of "" mean the no-argument constructor never yields null strings. The full
	 * constructor stores whatever it is given, including null.
	 */
	private String id = "";
	private String name = "";
	private boolean enable;
	/** 如提醒时间 "08:30" */
	private String value = "";
	private String desc = "";

	/**
	 * These link fields are only set through their setters and are not maintained by this class.
	 * Whoever links entries must set both next and prev to keep the chain consistent.
	 */
	private ConfigUnit nextUnit;
	private ConfigUnit prevUnit;
	private ConfigUnit childUnit;

	public ConfigUnit() {
	}

	public ConfigUnit(String id, String name, boolean enable, String value, String desc) {
		this.id = id;
		this.name = name;
		this.enable = enable;
		this.value = value;
		this.desc = desc;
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
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public ConfigUnit getNextUnit() {
		return nextUnit;
	}
	public void setNextUnit(ConfigUnit nextUnit) {
		this.nextUnit = nextUnit;
	}
	public ConfigUnit getPrevUnit() {
		return prevUnit;
	}
	public void setPrevUnit(ConfigUnit prevUnit) {
		this.prevUnit = prevUnit;
	}
	public void setChildUnit(ConfigUnit childUnit) {
		this.childUnit = childUnit;
	}
}
