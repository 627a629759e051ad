/*
 * Stand-in for the WeChat SDK's base response (short name kept as the app calls it).
 */
package com.e.a.b.d;

public abstract class b_2 {
	/** error code: 0 done, -2 cancelled by the user */
	public int a;
	/** error text */
	public String b;

	/** the response type; 5 is a pay response */
	public abstract int a();
}
