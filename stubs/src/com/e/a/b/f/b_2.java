/*
 * Stand-in for the WeChat SDK's pay response (short name kept as the app calls it).
 */
package com.e.a.b.f;

public class b_2 extends com.e.a.b.d.b_2 {
	/** prepay id of the request answered */
	public String e;

	public int a() {
		return 5;
	}
}
