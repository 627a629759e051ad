/*
 * Stand-in for the WeChat SDK's event handler (short name kept as the app calls it).
 */
package com.e.a.b.g;

public interface b_2 {

	void a(com.e.a.b.d.a_2 req);

	void a(com.e.a.b.d.b_2 resp);
}
