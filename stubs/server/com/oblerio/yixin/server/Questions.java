/*
 * Stand-in for the app's backend (test code): questions, answers and topics (notes/api.md 4.H).
 */
package com.oblerio.yixin.server;

final class Questions {
	private final Store store;

	Questions(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
