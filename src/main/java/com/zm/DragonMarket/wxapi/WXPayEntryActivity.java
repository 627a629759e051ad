/*
 * Shows the pay_result layout and passes each launching or new intent to wxApi along with this
 * activity. When a response whose a() is 5 arrives, it copies fields a and e into "errCode" and
 * "prepayId" on a "lcdj_wechat_pay_complete" broadcast limited to this app, then finishes. Any
 * other response leaves the activity open.
 */
package com.zm.DragonMarket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.e.a.b.g.a_2;
import com.e.a.b.g.b_2;
import com.e.a.b.g.c;
import com.zm.DragonMarket.R;

public class WXPayEntryActivity extends Activity implements b_2 {

	private a_2 wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		wxApi = c.a(this, "YOUR_WECHAT_APP_ID");
		wxApi.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same as in onCreate, so every intent is passed on.
		setIntent(intent);
		wxApi.a(intent, this);
	}

	@Override
	public void a(com.e.a.b.d.a_2 req) {

	}

	@Override
	public void a(com.e.a.b.d.b_2 resp) {

		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);

		// 5: pay response
		if (resp.a() == 5) {
			com.e.a.b.f.b_2 pr = (com.e.a.b.f.b_2) resp;
			Intent intent = new Intent("lcdj_wechat_pay_complete");
			intent.setPackage(getPackageName());
			intent.putExtra("errCode", pr.a);
			intent.putExtra("prepayId", pr.e);
			sendBroadcast(intent);
			// The activity finishes only after the broadcast has been sent.
			finish();
		}
	}
}
