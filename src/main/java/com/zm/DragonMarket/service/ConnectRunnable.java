/*
 * Queued by NotificationService.connect so that connectionManager.connect runs on the service's
 * single executor thread.
 */
package com.zm.DragonMarket.service;

class ConnectRunnable implements Runnable {

	final NotificationService service;
	
	ConnectRunnable(NotificationService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		service.getConnectionManager().connect();
	}

}
