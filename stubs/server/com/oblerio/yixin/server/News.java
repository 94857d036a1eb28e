/*
 * Stand-in for the app's backend (test code): health news (notes/api.md 4.K).
 */
package com.oblerio.yixin.server;

final class News {
	private final Store store;

	News(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
