/*
 * Stand-in for the sharing SDK's SinaWeibo platform (cn.sharesdk.sina.weibo.SinaWeibo): its NAME for ShareSDK.getPlatform.
 */
package cn.sharesdk.sina.weibo;

/**
 * Unlike the SDK's SinaWeibo, this is not a Platform.
 */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
