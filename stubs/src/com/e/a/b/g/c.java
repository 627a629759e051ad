/*
 * Stand-in for the WeChat SDK's API factory (short name kept as the app calls it). Billing: no
 * WeChat app is here, so a pay request is answered unpaid: sendReq starts the app's
 * <package>.wxapi.WXPayEntryActivity, as WeChat does, with a pay response of errCode -2
 * (cancelled), which handleIntent gives to its handler. Only a test sets c.paid = true to have
 * the pay requests answered paid (errCode 0).
 */
package com.e.a.b.g;

import android.content.Context;
import android.content.Intent;

public class c {
	public static boolean paid;

	/**
	 * appId is ignored, both here and in the registering method.
	 */
	public static a_2 a(final Context context, String appId) {
		return new a_2() {

			public boolean a(String appId) {
				return true;
			}

			public boolean a(Intent intent, b_2 handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				com.e.a.b.f.b_2 resp = new com.e.a.b.f.b_2();
				resp.a = intent.getIntExtra("errCode", -1);
				resp.e = intent.getStringExtra("prepayId");
				handler.a(resp);
				return true;
			}

			// Nothing reaches WeChat and the request is not checked: the answer comes back at once
			// through the entry activity.
			public boolean a(com.e.a.b.d.a_2 req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra("errCode", paid ? 0 : -2);
				intent.putExtra("prepayId", ((com.e.a.b.f.a_2) req).e);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
