/*
 * Stand-in for the WeChat SDK's API (short name kept as the app calls it): made by c.a.
 */
package com.e.a.b.g;

import android.content.Intent;

public interface a_2 {

	/** registers the app id */
	boolean a(String appId);

	/** hands a response the intent carries to the handler; false when it carries none */
	boolean a(Intent intent, b_2 handler);

	/** sends a request to WeChat */
	boolean a(com.e.a.b.d.a_2 req);
}
