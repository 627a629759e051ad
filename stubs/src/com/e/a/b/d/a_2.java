/*
 * Stand-in for the WeChat SDK's base request (short name kept as the app calls it).
 */
package com.e.a.b.d;

public abstract class a_2 {
}
