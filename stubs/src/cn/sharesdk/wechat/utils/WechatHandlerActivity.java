/*
 * Stand-in for the sharing SDK's WeChat callback activity
 * (cn.sharesdk.wechat.utils.WechatHandlerActivity): the hooks for messages WeChat sends to the
 * app. No WeChat app is here, so none arrive.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

/**
 * Nothing here reads the launching intent, so neither hook is ever called, unlike the SDK's
 * activity.
 */
public class WechatHandlerActivity extends Activity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
