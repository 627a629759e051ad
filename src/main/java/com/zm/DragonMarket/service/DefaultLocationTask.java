package com.zm.DragonMarket.service;

import java.util.TimerTask;

/**
 * 服务启动时定位一次，并在两分钟后再定位。
 */
class DefaultLocationTask extends TimerTask {

	final ProtocolService service;

	DefaultLocationTask(ProtocolService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.requestLocation();
		service.restartTimer();
	}
}
