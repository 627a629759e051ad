/*
 * Receives WeChat callbacks through the ShareSDK WechatHandlerActivity base class. A message from
 * WeChat either relaunches this app or shows the extInfo of an app-extend object as a toast. On
 * create and on every new intent, the intent is passed to wxApi along with this activity, which
 * implements b_2. A response whose a() is 5 has its fields shown in an alert dialog.
 */
package com.zm.DragonMarket.wxapi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.e.a.b.g.a_2;
import com.e.a.b.g.b_2;
import com.e.a.b.g.c;
import com.zm.DragonMarket.R;

public class WXEntryActivity extends WechatHandlerActivity implements b_2 {

	private a_2 wxApi;

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Uses the package manager's launch intent for this package to start the app's main entry.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(final WXMediaMessage msg) {
		// Only WXAppExtendObject payloads are shown. Null messages and other media types are
		// ignored.
		if (msg == null || msg.mediaObject == null || !(msg.mediaObject instanceof WXAppExtendObject)) {
			return;
		}

		WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
		Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
	}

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
		// setIntent makes later getIntent calls return this newest intent, which is then handled
		// the same way as in onCreate.
		setIntent(intent);
		wxApi.a(intent, this);
	}

	@Override
	public void a(com.e.a.b.d.a_2 req) {
		Log.d("", req.toString());
	}

	@Override
	public void a(com.e.a.b.d.b_2 resp) {

		Log.d("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);

		// 5: pay response
		if (resp.a() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert);
			// The alert shows field b followed by ";code=" and field a.
			builder.setMessage(resp.b + ";code=" + String.valueOf(resp.a));
			builder.show();
		}
	}
}
