/*
 * Stand-in for the sharing SDK's listener (cn.sharesdk.framework.PlatformActionListener): told
 * how a Platform's share ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
