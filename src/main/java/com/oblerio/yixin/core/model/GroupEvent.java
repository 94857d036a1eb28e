/*
 * Describes one group event: an id, icon path, title, organizer, start time text, join count,
 * details and three boolean flags, all with plain accessors.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 小组活动。
 */
public class GroupEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String eventId;

	/** 相对路径 */
	private String icon;

	private String title;

	private String organizer;

	/**
	 * A preformatted start time; no parsing or ordering is possible from this class.
	 */
	private String startTimeStr;

	/**
	 * Defaults to 0 and is not changed when the join flags change.
	 */
	private int joinCount;

	private String detail;

	/**
	 * joinFlg, endFlg and hasJoinFlg are independent booleans that default to false, and no method
	 * here keeps them consistent with one another.
	 */
	private boolean joinFlg;

	private boolean endFlg;

	private boolean hasJoinFlg;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrganizer() {
		return organizer;
	}

	public void setOrganizer(String organizer) {
		this.organizer = organizer;
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public int getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(int joinCount) {
		this.joinCount = joinCount;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * The is- prefixed getters expose the bean properties joinFlg, endFlg and hasJoinFlg.
	 */
	public boolean isJoinFlg() {
		return joinFlg;
	}

	public void setJoinFlg(boolean joinFlg) {
		this.joinFlg = joinFlg;
	}

	public boolean isEndFlg() {
		return endFlg;
	}

	public void setEndFlg(boolean endFlg) {
		this.endFlg = endFlg;
	}

	public boolean isHasJoinFlg() {
		return hasJoinFlg;
	}

	public void setHasJoinFlg(boolean hasJoinFlg) {
		this.hasJoinFlg = hasJoinFlg;
	}
}
