/*
 * Stand-in for the app's backend (test code): the health-file archive (notes/api.md 4.J).
 */
package com.oblerio.yixin.server;

final class Files {
	private final Store store;

	Files(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
