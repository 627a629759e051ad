/*
 * Wraps a NotificationService as a Runnable so another thread can call its start method.
 */
package com.zm.DragonMarket.service;

class StartRunnable implements Runnable {
	final NotificationService service;

	StartRunnable(NotificationService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.start();
	}
}
