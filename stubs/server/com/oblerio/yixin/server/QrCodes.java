/*
 * Stand-in for the app's backend (test code): QR-code lookups (notes/api.md 4.L).
 */
package com.oblerio.yixin.server;

final class QrCodes {
	private final Store store;

	QrCodes(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
