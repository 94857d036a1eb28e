/*
 * Stand-in for the app's backend (test code): friends, friend requests and phone contacts (notes/api.md 4.F).
 */
package com.oblerio.yixin.server;

final class Friends {
	private final Store store;
	private final Chat chat;

	Friends(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
	}

	void register(Router router) {
	}
}
