/*
 * Holds one news article: a numeric id, title, summary, body, image, issuing time string and a
 * list of Term keywords.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯。
 */
public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;

	private String title;

	/** 可含 HTML */
	private String summary;

	/**
	 * The article body is stored as received, with no processing.
	 */
	private String contents;

	private String image;

	/** yyyy-MM-dd HH:mm */
	private String issuingTime;

	/**
	 * Null until set; the getter returns the stored list itself.
	 */
	private List<Term> keywords;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Not parsed here. Because the pattern is fixed-width and zero-padded, string order matches
	 * time order for values that follow it.
	 */
	public String getIssuingTime() {
		return issuingTime;
	}

	public void setIssuingTime(String issuingTime) {
		this.issuingTime = issuingTime;
	}

	public List<Term> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<Term> keywords) {
		this.keywords = keywords;
	}
}
