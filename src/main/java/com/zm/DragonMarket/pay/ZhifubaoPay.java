/*
 * Runs an Alipay payment: startPayment asks the session for pay info, and the receiver takes the
 * pay string and outTradeNo from a code 200 reply. It then starts PayInfoRunnable on a new thread,
 * and that runnable posts the result to resultHandler, which broadcasts completion.
 */
package com.zm.DragonMarket.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.zm.DragonMarket.PsApplication;
import com.zm.DragonMarket.R;
import com.zm.DragonMarket.model.ApiResult;
import com.zm.DragonMarket.parser.PacketFactory;
import com.zm.DragonMarket.util.AppConfig;
import com.zm.DragonMarket.util.DialogHelper;

public class ZhifubaoPay extends BasePay {

	/**
	 * Read from the reply's error field; PayResultHandler adds it to the completion broadcast.
	 */
	String outTradeNo;
	/**
	 * Bound to the looper of the constructing thread, so this object must be built on a thread
	 * that has one.
	 */
	Handler resultHandler = new PayResultHandler(this);

	private ZhifubaoPayInfoReceiver payInfoReceiver = new ZhifubaoPayInfoReceiver();
	private int payChannel;
	private int payMode;

	protected class ZhifubaoPayInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("lcdj_mbGetZhifubaoPayInfo_complete".equals(intent.getAction())) {
				byte[] data = intent.getByteArrayExtra(AppConfig.ResultKeys.RESULT_KEY);
				ApiResult result = PacketFactory.newResponseDecoder().parseReply19(data);
				if(result != null && result.getCode() == 200){
					String payInfo = (String) result.getData();
					outTradeNo = (String) result.getError();
					
					// A separate thread keeps the payment call off the main thread, where
					// onReceive runs.
					Runnable payRunnable = new PayInfoRunnable(this, payInfo);
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}else{
					if(result != null && result.getMessage() != null && result.getMessage().length()>0){
						DialogHelper.showCustomToast(activity, result.getMessage());
					}else{
						DialogHelper.showToast(activity, R.string.pay_failed);
					}
				}
			}
		}

		ZhifubaoPay getOwner() {
			return ZhifubaoPay.this;
		}
	}

	public ZhifubaoPay(Activity activity, int payChannel, int payMode) {
		this.activity = activity;
		this.payChannel = payChannel;
		this.payMode = payMode;
		activity.registerReceiver(payInfoReceiver, new IntentFilter("lcdj_mbGetZhifubaoPayInfo_complete"));
	}

	public void release() {
		activity.unregisterReceiver(payInfoReceiver);
	}

	/**
	 * The amount goes to the session as given, while WechatPay scales its amount to fen first.
	 */
	public void startPayment(String orderId, String subject, String amount) {
		this.orderId = orderId;
		this.subject = subject;
		this.amount = amount;
		PsApplication.instance.getSession().getZhifubaoPayInfo(this.orderId, this.subject, this.amount, payChannel, payMode);
	}

}
