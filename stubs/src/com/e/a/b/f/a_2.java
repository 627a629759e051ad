/*
 * Stand-in for the WeChat SDK's pay request (short name kept as the app calls it).
 */
package com.e.a.b.f;

public class a_2 extends com.e.a.b.d.a_2 {
	/** app id */
	public String c;
	/** partner (merchant) id */
	public String d;
	/** prepay id */
	public String e;
	/** nonce */
	public String f;
	/** time stamp */
	public String g;
	/** package value */
	public String h;
	/** sign */
	public String i;
}
