/*
 * Shared order state that each payment subclass fills in before starting a payment.
 */
package com.zm.DragonMarket.pay;

import android.app.Activity;

public class BasePay {
	protected Activity activity;
	protected String orderId;
	protected String subject;
	protected String amount;
}
