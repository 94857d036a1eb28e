/*
 * Serializable holder for one article type code, with plain accessors; it defaults to 0 when
 * unset.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

/**
 * 推荐文章。
 */
public class ArticleRecommend implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 10 医生文章，20 资讯 */
	private int articleType;

	public int getArticleType() {
		return articleType;
	}

	public void setArticleType(int articleType) {
		this.articleType = articleType;
	}
}
