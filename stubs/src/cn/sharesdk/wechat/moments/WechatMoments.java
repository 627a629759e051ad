/*
 * Stand-in for the sharing SDK's WechatMoments platform (cn.sharesdk.wechat.moments.WechatMoments): its NAME for ShareSDK.getPlatform.
 */
package cn.sharesdk.wechat.moments;

/**
 * Unlike the SDK's WechatMoments, this is not a Platform.
 */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
