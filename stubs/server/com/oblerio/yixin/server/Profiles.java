/*
 * Stand-in for the app's backend (test code): profile: user general data, avatar and profile updates (notes/api.md 4.B).
 */
package com.oblerio.yixin.server;

final class Profiles {
	private final Store store;

	Profiles(Store store) {
		this.store = store;
	}

	void register(Router router) {
	}
}
