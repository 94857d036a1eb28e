/*
 * Stand-in for the app's backend (test code): feeds, comments, likes and forwards (notes/api.md 4.D).
 */
package com.oblerio.yixin.server;

final class Feeds {
	private final Store store;

	Feeds(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
