/*
 * Timer task holding its HttpTaskQueue; each run computes the current time in seconds and prints
 * any exception.
 */
package com.zm.DragonMarket.imagecache;

import java.util.Date;
import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
	final HttpTaskQueue owner;

	HeartbeatTask(HttpTaskQueue owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			long secondNow = new Date(System.currentTimeMillis())
					.getTime() / 1000;
			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
