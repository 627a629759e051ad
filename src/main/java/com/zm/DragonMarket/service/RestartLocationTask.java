/*
 * Timer task that asks ProtocolService for a location and then calls its restartTimer, in that
 * order on every run.
 */
package com.zm.DragonMarket.service;

import java.util.TimerTask;

/**
 * 定位一次，两分钟后再定位：服务启动时起每两分钟一次。
 */
class RestartLocationTask extends TimerTask {

	final ProtocolService service;

	RestartLocationTask(ProtocolService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.requestLocation();
		service.restartTimer();
	}
}
