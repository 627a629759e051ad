/*
 * Stand-in for the sharing SDK's entry (cn.sharesdk.framework.ShareSDK): hands out the Platform
 * for a platform NAME.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

	public static void logDemoEvent(int event, Platform platform) {
		Log.d("ShareSDK", "event " + event + " on " + platform.name);
	}
}
