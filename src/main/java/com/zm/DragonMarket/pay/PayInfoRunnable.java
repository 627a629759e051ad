/*
 * Runs on a thread started by ZhifubaoPay's receiver and posts whatever string the call returns to
 * the owner's resultHandler. Handling of that string then moves to the handler's looper thread.
 */
package com.zm.DragonMarket.pay;

import android.os.Message;

class PayInfoRunnable implements Runnable {

	private final String payInfo;
	final ZhifubaoPay.ZhifubaoPayInfoReceiver receiver;

	PayInfoRunnable(ZhifubaoPay.ZhifubaoPayInfoReceiver receiver, String payInfo) {
		this.receiver = receiver;
		this.payInfo = payInfo;
	}

	@Override
	public void run() {
		// 构造支付宝支付对象
		com.alipay.sdk.app.b_2 alipay = new com.alipay.sdk.app.b_2(receiver.getOwner().activity);
		// 调用支付接口，获取支付结果
		String result = alipay.a(payInfo);

		// what 1 is the code that PayResultHandler parses and broadcasts.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;
		receiver.getOwner().resultHandler.sendMessage(msg);
	}

}
