/*
 * A panel with no behaviour of its own: it only inflates the layout and keeps the activity and
 * listener through BaseViewParent.
 */
package com.zm.DragonMarket.view;

import android.app.Activity;

import com.zm.DragonMarket.callback.ResultListener;

/**
 * A part shown on the green background, like ComplaintView.
 */
public class GreenPanelView extends BaseViewParent {

	public GreenPanelView(Activity activity, ResultListener listener, int layoutId) {
		super(activity, listener, layoutId);
	}
}
