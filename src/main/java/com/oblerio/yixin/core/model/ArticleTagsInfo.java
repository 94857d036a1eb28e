/*
 * Serializable holder for one tag name; DoctorArticleInfo keeps a list of these.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 文章标签。
 */
public class ArticleTagsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
