/*
 * Stand-in for the WeChat pay sample's HTTP post helper (short name kept as the app calls it),
 * which posts the unified order to the WeChat pay server. That server cannot be reached here, so
 * it answers as that server does for a new order: a prepay id, nothing paid.
 */
package net.sourceforge.simcpux;

public class a_2 {

	public static byte[] a(String url, String entity) {
		return ("<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>wx"
				+ System.currentTimeMillis() + "</prepay_id></xml>").getBytes();
	}
}
