/*
 * Carries one range of GeneralFeed items with two bounding qualifier strings. The class only
 * stores them, and never derives the qualifiers from the list or checks their order.
 */
package com.oblerio.yixin.core.model;

import java.util.List;

public class FeedRangeVO {

	private String firstQualifier; // 大于 内容‘ｉｄ
	private String lastQualifier;
	private List<GeneralFeed> feedList;
	
	public String getFirstQualifier() {
		return firstQualifier;
	}

	public void setFirstQualifier(String firstQualifier) {
		this.firstQualifier = firstQualifier;
	}

	public String getLastQualifier() {
		return lastQualifier;
	}

	public void setLastQualifier(String lastQualifier) {
		this.lastQualifier = lastQualifier;
	}

	public List<GeneralFeed> getFeedList() {
		return feedList;
	}

	public void setFeedList(List<GeneralFeed> feedList) {
		this.feedList = feedList;
	}	
	
	
	
}
