/*
 * Stand-in for the app's backend (test code): notifications and their count (notes/api.md 4.M).
 */
package com.oblerio.yixin.server;

final class Notices {
	private final Store store;

	Notices(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
