/*
 * Stand-in for the sharing SDK's platform (cn.sharesdk.framework.Platform). No social network is
 * reached: share writes what would be posted to the log (tag "ShareSDK") and reports
 * onComplete to the PlatformActionListener.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;

	String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is posted and onComplete is called at once on the caller's thread; onError and
	 * onCancel are never called, while the SDK reports a real post later.
	 */
	public void share(ShareParams sp) {
		Log.i("ShareSDK", "share to " + name + ": " + sp.params);
		if (listener != null) {
			// 9: the share action
			listener.onComplete(this, 9, new HashMap());
		}
	}

	public static class ShareParams {
		HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setExtInfo(String extInfo) {
			params.put("extInfo", extInfo);
		}
	}
}
