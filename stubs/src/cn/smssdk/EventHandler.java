/*
 * Stand-in for the SMS verification SDK's event handler (cn.smssdk.EventHandler): SMSSDK calls
 * afterEvent on every registered handler with the event, the result and its data.
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
