/*
 * Carries one question with its title, raw and rendered content, timestamps, asker, topic list,
 * counters, best answer, and per-viewer flags for following and deleting. Each field is written by
 * its setter and read back by its getter, and none is derived from another. Serializing a question
 * also serializes user, bestAnswer and each list element, so their runtime classes must be
 * Serializable when they are non-null.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class YugeQuestion implements Serializable {
    
	private static final long serialVersionUID = 7672336521337756526L;
	private String questionId;
    
    private String title;
    
    /**
     * rawContent and content are independent; setting one never changes the other, so both must be
     * filled when both are read.
     */
    private String rawContent;
    
    private String content;
    
    private String timestamp;
    
    private String uuid;
    
    private String formatedDate;
    
    private UserGeneral user;
    
    /**
     * Stored as the caller's list, not copied, so later edits to that list show through
     * getQuestionTopicList.
     */
    private List<YugeQuestionTopic> questionTopicList;
    
    /**
     * follerCount, readerCount and answerCount are Long, so an unset count is null, and unboxing
     * it to long throws NullPointerException.
     */
    private Long follerCount;
    
    private Long readerCount;
    
    private Long  answerCount;

    /**
     * Holds the YugeAnswer reference as given; answerCount is not updated when it is set.
     */
    private YugeAnswer bestAnswer;
    
    private boolean followQuestion;
    
    //questionVisible (0=only you,1=all can see,2=friends can see)
    private String visible;

    /**
     * deleteFlag is a String, so whatever marker callers store is kept and returned as text
     * without checks.
     */
    private String  deleteFlag;
    private String  modifyTimestamp;
    private String  formatedModifyDate;

    
    public String getRawContent() {
		return rawContent;
	}

	public void setRawContent(String rawContent) {
		this.rawContent = rawContent;
	}

	public boolean isPermitDelete() {
		return permitDelete;
	}

	public void setPermitDelete(boolean permitDelete) {
		this.permitDelete = permitDelete;
	}

	/**
	 * Declared after its accessors; field order in the class body does not affect how
	 * isPermitDelete and setPermitDelete reach it.
	 */
	private boolean permitDelete;

	public Long getReaderCount() {
		return readerCount;
	}

	public void setReaderCount(Long readerCount) {
		this.readerCount = readerCount;
	}

	public Long getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(Long answerCount) {
		this.answerCount = answerCount;
	}

	public boolean isFollowQuestion() {
		return followQuestion;
	}

	public void setFollowQuestion(boolean followQuestion) {
		this.followQuestion = followQuestion;
	}

	public YugeAnswer getBestAnswer() {
		return bestAnswer;
	}

	public void setBestAnswer(YugeAnswer bestAnswer) {
		this.bestAnswer = bestAnswer;
	}

	public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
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

	

	public Long getFollerCount() {
		return follerCount;
	}

	public void setFollerCount(Long follerCount) {
		this.follerCount = follerCount;
	}

	public UserGeneral getUser() {
		return user;
	}

	public void setUser(UserGeneral user) {
		this.user = user;
	}

	public String getFormatedDate() {
		return formatedDate;
	}

	public void setFormatedDate(String formatedDate) {
		this.formatedDate = formatedDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<YugeQuestionTopic> getQuestionTopicList() {
		return questionTopicList;
	}

	public void setQuestionTopicList(List<YugeQuestionTopic> questionTopicList) {
		this.questionTopicList = questionTopicList;
	}

    

}
