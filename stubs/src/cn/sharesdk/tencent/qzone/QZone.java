/*
 * Stand-in for the sharing SDK's QZone platform (cn.sharesdk.tencent.qzone.QZone): its NAME for ShareSDK.getPlatform.
 */
package cn.sharesdk.tencent.qzone;

/**
 * Unlike the SDK's QZone, this is not a Platform.
 */
public class QZone {
	public static final String NAME = "QZone";
}
