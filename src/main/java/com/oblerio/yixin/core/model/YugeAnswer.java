/*
 * Carries one answer to a question: its ids, text, raw and formatted timestamps, a vote count, the
 * author as both a UserGeneral and a Doctor, and per-viewer flags such as currentVote and
 * permitDelete. Each field is set independently, and no method derives one field from another, so
 * a caller must fill each formatted date itself. YugeQuestion holds one of these as its best
 * answer.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class YugeAnswer implements Serializable {
	private static final long serialVersionUID = 7570683449026440544L;

	private String answerId;

	private String questionId;
	
	private String content;
	
	/**
	 * The raw time and the formatted date are separate Strings, and setTimestamp does not update
	 * formatedDate. The same holds for modifyTimestamp and formatedModifyDate.
	 */
	private String timestamp;
	
	private String uuid;
	
	private String formatedDate;
	
	private String  deleteFlag;
	
	private String  modifyTimestamp;
	
	private String  formatedModifyDate;
	
	/**
	 * This is a Long, so it can be null; unboxing a null value into a long throws
	 * NullPointerException.
	 */
	private Long voterCount;
	
	/**
	 * Serializing an answer needs user and doctor to be null or of Serializable runtime classes.
	 */
	private UserGeneral user;

    private Doctor doctor;

	private boolean currentVote;

	/**
	 * answerUserName, answerUserHref and answerUserRole are stored apart from user and doctor and
	 * are never read from them.
	 */
	private String answerUserName;

	private String answerUserHref;

	private String answerUserRole;

	private boolean permitDelete;


	public void setPermitDelete(boolean permitDelete) {
		this.permitDelete = permitDelete;
	}

	public boolean isPermitDelete() {
		return permitDelete;
	}

	public String getAnswerUserHref() {
		return answerUserHref;
	}

	public void setAnswerUserHref(String answerUserHref) {
		this.answerUserHref = answerUserHref;
	}

	public boolean isCurrentVote() {
		return currentVote;
	}

	public void setCurrentVote(boolean currentVote) {
		this.currentVote = currentVote;
	}

	public void setAnswerUserName(String answerUserName) {
		this.answerUserName = answerUserName;
	}

	public String getAnswerUserName() {
		return answerUserName;
	}

	public void setAnswerUserRole(String answerUserRole) {
		this.answerUserRole = answerUserRole;
	}

	public String getAnswerUserRole() {
		return answerUserRole;
	}

    public Doctor getDoctor() {
        return doctor;
    }

    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
    }

	public String getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getModifyTimestamp() {
		return modifyTimestamp;
	}

	public void setModifyTimestamp(String modifyTimestamp) {
		this.modifyTimestamp = modifyTimestamp;
	}

	public String getFormatedModifyDate() {
		return formatedModifyDate;
	}

	public void setFormatedModifyDate(String formatedModifyDate) {
		this.formatedModifyDate = formatedModifyDate;
	}

	public UserGeneral getUser() {
		return user;
	}
	
	public void setUser(UserGeneral user) {
		this.user = user;
	}
	
	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public Long getVoterCount() {
		return voterCount;
	}

	public void setVoterCount(Long voterCount) {
		this.voterCount = voterCount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFormatedDate() {
		return formatedDate;
	}

	public void setFormatedDate(String formatedDate) {
		this.formatedDate = formatedDate;
	}
	
	/**
	 * Returns content unchanged, with no truncation, so it always equals getContent.
	 */
	public String getShortContent(){
		return content;
	}
	

}
