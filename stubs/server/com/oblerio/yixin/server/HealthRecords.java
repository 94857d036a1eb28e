/*
 * Stand-in for the app's backend (test code): health records (notes/api.md 4.C).
 */
package com.oblerio.yixin.server;

final class HealthRecords {
	private final Store store;

	HealthRecords(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
