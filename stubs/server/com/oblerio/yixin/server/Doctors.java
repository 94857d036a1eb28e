/*
 * Stand-in for the app's backend (test code): regions, hospitals, departments, doctors, clinics, consultations, orders and payments (notes/api.md 4.I).
 */
package com.oblerio.yixin.server;

final class Doctors {
	private final Store store;
	private final Chat chat;

	Doctors(Store store, Chat chat) {
		this.store = store;
		this.chat = chat;
	}

	void register(Router router) {
	}
}
