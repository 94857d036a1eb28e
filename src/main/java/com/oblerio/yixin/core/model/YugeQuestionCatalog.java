/*
 * Serializable topic category: a display name plus the list of question topics filed under it.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 话题分类。
 */
public class YugeQuestionCatalog implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分类名称 */
	private String catalogName;

	/**
	 * It stays null until set. Serializing the catalog also serializes this list, which needs a
	 * serializable List implementation.
	 */
	private List<YugeQuestionTopic> topicList;

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public List<YugeQuestionTopic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<YugeQuestionTopic> topicList) {
		this.topicList = topicList;
	}
}
