/*
 * Stand-in for the Alipay SDK's pay task (short name kept as the app calls it). Billing: no
 * Alipay app is here, so pay answers unpaid, resultStatus 6001 (cancelled by the user). Only a
 * test sets b_2.paid = true to have it answer resultStatus 9000 (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class b_2 {
	public static boolean paid;

	public b_2(Activity activity) {
	}

	/**
	 * Answers at once and reads payInfo only when paid, while Alipay's pay blocks until Alipay
	 * answers.
	 */
	public String a(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
