/*
 * Stand-in for the sharing SDK's QQ platform (cn.sharesdk.tencent.qq.QQ): its NAME for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qq;

/**
 * Unlike the SDK's QQ, this is not a Platform.
 */
public class QQ {
	public static final String NAME = "QQ";
}
