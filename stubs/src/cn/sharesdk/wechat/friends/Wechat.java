/*
 * Stand-in for the sharing SDK's Wechat platform (cn.sharesdk.wechat.friends.Wechat): its NAME for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.friends;

/**
 * Unlike the SDK's Wechat, this is not a Platform.
 */
public class Wechat {
	public static final String NAME = "Wechat";
}
