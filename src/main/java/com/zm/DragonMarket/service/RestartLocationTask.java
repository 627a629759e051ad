package com.zm.DragonMarket.service;

import java.util.TimerTask;

/**
 * 每两分钟重新定位一次。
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
