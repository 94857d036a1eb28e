/*
 * Stand-in for the app's backend (test code): groups, public pages, albums and photos (notes/api.md 4.E).
 */
package com.oblerio.yixin.server;

final class Groups {
	private final Store store;
	private final Chat chat;

	Groups(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
	}

	void register(Router router) {
	}
}
