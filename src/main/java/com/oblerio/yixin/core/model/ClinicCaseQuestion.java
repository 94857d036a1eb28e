/*
 * Serializable bean for one case question: a string id, the question content and its answer. Each
 * has a plain getter and setter and is null until set.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 病例问题。
 */
public class ClinicCaseQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String questionId;

	private String content;

	private String answer;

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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
