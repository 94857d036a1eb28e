/*
 * Holds one health log entry: its text, a display date string and a millisecond timestamp kept as
 * a long.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 健康日志（状态）。
 */
public class HealthLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	/**
	 * Stored separately from datetime and not derived from it, so the two can disagree if set
	 * independently.
	 */
	private String displayFullDate;

	/** 毫秒时间戳 */
	private long datetime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDisplayFullDate() {
		return displayFullDate;
	}

	public void setDisplayFullDate(String displayFullDate) {
		this.displayFullDate = displayFullDate;
	}

	/**
	 * A primitive long, so an unset value reads as 0.
	 */
	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
