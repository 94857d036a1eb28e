/*
 * Groups string constants in nested final classes. Action and Extra are empty, and Preference
 * holds the two feedback keys.
 */
package com.oblerio.yixin.core.model;

public final class Key {

	public static final class Action {

	}

	public static final class Extra {

	}

	/**
	 * SharedPrefers key
	 * 
	 */
	public static final class Preference {

		/**
		 * 用户反馈时存储联系方式的key值
		 */
		public static final String FEED_BACK_CONTACT_KEY = "feed_back_contact";

		/**
		 * 用户反馈时存储反馈内容的key值
		 */
		public static final String FEED_BACK_CONTENT_KEY = "feed_back_content";

	}

}
