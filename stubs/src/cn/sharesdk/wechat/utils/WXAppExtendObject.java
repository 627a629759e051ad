/*
 * Stand-in for the sharing SDK's WeChat app-extend message object
 * (cn.sharesdk.wechat.utils.WXAppExtendObject).
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
