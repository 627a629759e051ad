/*
 * Queued by NotificationService.disconnect so that connectionManager.disconnect runs on the
 * service's single executor thread.
 */
package com.zm.DragonMarket.service;

class DisconnectRunnable implements Runnable {

	final NotificationService service;
	
	DisconnectRunnable(NotificationService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.getConnectionManager().disconnect();
	}

}
