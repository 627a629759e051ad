/*
 * Relays SMS SDK callbacks to a UI handler. Each afterEvent puts the event code in arg1, the
 * result in arg2 and the payload in obj, then sends the message so it is handled on that handler's
 * thread.
 */
package com.zm.DragonMarket.Activity;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;

class SmsEventHandler extends EventHandler {
	final ForgetPasswordActivity forgetPasswordActivity;
	private final Handler uiHandler;

	SmsEventHandler(ForgetPasswordActivity activity,
			Handler uiHandler) {
		this.forgetPasswordActivity = activity;
		this.uiHandler = uiHandler;
	}

	@Override
	public void afterEvent(int event, int result, Object data) {
		Message msg = new Message();
		msg.arg1 = event;
		msg.arg2 = result;
		msg.obj = data;
		uiHandler.sendMessage(msg);
	}
}
