/*
 * Serializable bean for a doctor's article: id, title, HTML content, short content, cover image,
 * creation time, tags and doctor. Each field has a plain getter and setter with no checks.
 * doctorId and doctor are set separately, so nothing here keeps doctor.getId() equal to doctorId.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 医生文章。
 */
public class DoctorArticleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ID;

	private String title;

	/** HTML */
	private String content;

	private String shortContent;

	private String showImageUrl;

	/**
	 * The Date is stored and returned as the same mutable object, so changing it changes this
	 * article.
	 */
	private Date createTime;

	private List<ArticleTagsInfo> articleTagsList;

	private int doctorId;

	private Doctor doctor;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public String getShowImageUrl() {
		return showImageUrl;
	}

	public void setShowImageUrl(String showImageUrl) {
		this.showImageUrl = showImageUrl;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the stored list itself; it is null until set.
	 */
	public List<ArticleTagsInfo> getArticleTagsList() {
		return articleTagsList;
	}

	public void setArticleTagsList(List<ArticleTagsInfo> articleTagsList) {
		this.articleTagsList = articleTagsList;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}
}
